/*
 * Mutable holder that pairs a rounding mode with a corner radius in pixels. The constructor sets
 * both values, and each can be read or replaced later through its getter and setter.
 */
package com.app.scc.cache;

/**
 * <h1>RoundedImageBuilder</h1>
 * <p>
 * Holds the rounding settings for images
 */
public class RoundedImageBuilder {

    /**
     * The NONE default is always overwritten by the constructor argument, which is not checked and
     * so may be null.
     */
    private RoundImageTypeEnum roundedType = RoundImageTypeEnum.NONE;
    private int pixelCornerRadius;

    public RoundedImageBuilder(RoundImageTypeEnum roundedType, int pixelCornerRadius) {
        this.roundedType = roundedType;
        this.pixelCornerRadius = pixelCornerRadius;
    }

    public RoundImageTypeEnum getRoundedType() {
        return roundedType;
    }

    public void setRoundedType(RoundImageTypeEnum roundedType) {
        this.roundedType = roundedType;
    }

    public int getPixelCornerRadius() {
        return pixelCornerRadius;
    }

    public void setPixelCornerRadius(int pixelCornerRadius) {
        this.pixelCornerRadius = pixelCornerRadius;
    }

    /**
     * The three rounding modes; nothing in this class ties the radius to a particular mode.
     */
    public enum RoundImageTypeEnum {
        NONE,
        TYPE_ROUND,
        TYPE_CORNER_ROUND
    }
}
