/*
 * An immutable width and height pair made by Builder. build copies the builder's current values,
 * so one builder can go on to make more positions.
 */
package com.smart.system.advertisement;

/**
 * 自定义广告位大小 (dp)；0 表示未指定，由各合作方取其默认大小。
 */
public class AdPosition {

    private final int width;
    private final int height;

    private AdPosition(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        /**
         * Both values start at 0, so setting only one axis leaves the other unspecified.
         */
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdPosition build() {
            return new AdPosition(this);
        }
    }
}
