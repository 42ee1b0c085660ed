// Stand-in for com.binioter.guideview.GuideBuilder (GuideView): collects a guide's target view, mask, components and listeners, and makes the Guide.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
    public enum SlideState { UP, DOWN }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    public interface OnSlideListener {
        void onSlideListener(SlideState state);
    }

    View target;
    int alpha = 150;
    int corner;
    int padding;
    boolean autoDismiss = true;
    boolean outsideTouchable;
    OnVisibilityChangedListener visibilityListener;
    OnSlideListener slideListener;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View target) {
        this.target = target;
        return this;
    }

    /**
     * Takes any value, whereas GuideView's builder throws unless alpha is from 0 to 255.
     */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
        return this;
    }

    public GuideBuilder setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    /**
     * The guide reads this builder live, so later setters change it, whereas GuideView's builder
     * throws on setters after createGuide.
     */
    public Guide createGuide() {
        return new Guide(this);
    }
}
