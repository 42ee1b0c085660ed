/*
 * Names the get-presigned-url request path; with no host of its own, it is joined to the
 * configured default server.
 */
package com.obrevio.tinyinvoice.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import org.jetbrains.annotations.NotNull;

public final class GetUrlApi implements IRequestApi {
    @NonNull
    @NotNull
    @Override
    public String getApi() {
        return "get-presigned-url";
    }

    public final static class Bean{

        /**
         * Bean has only getters, so url and fileS3Key can only be filled reflectively, as when a
         * reply is parsed, and either stays null if the reply omits it.
         */
        private String url;
        private String fileS3Key;

        public String getFileS3Key() {
            return fileS3Key;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Bean{" +
                    "url='" + url + '\'' +
                    ", fileS3Key='" + fileS3Key + '\'' +
                    '}';
        }
    }
}
