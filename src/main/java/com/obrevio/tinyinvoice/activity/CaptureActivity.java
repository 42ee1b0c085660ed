package com.obrevio.tinyinvoice.activity;


import com.obrevio.tinyinvoice.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The app's barcode scanner: the library's scanner, which also hands each code it reads to
 * MyApplication's scan code, where the screen that opened it picks it up on resuming.
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
    @Override
    protected DecoratedBarcodeView initializeContent() {
        DecoratedBarcodeView scanner = new DecoratedBarcodeView(this) {
            @Override
            public void decodeSingle(BarcodeCallback callback) {
                // The code is stored on the application before the library's callback runs, so
                // whatever that callback starts can already read it.
                super.decodeSingle(result -> {
                    ((MyApplication) getApplication()).setScanCode(result.getText());
                    callback.barcodeResult(result);
                });
            }
        };
        // The replacement view keeps the library's scanner id.
        scanner.setId(R.id.zxing_barcode_scanner);
        setContentView(scanner);
        return scanner;
    }
}
