/*
 * Appearance settings for the detection screen, shared across the process. They cover colours for
 * the progress ring, background, text, step dots and separators, plus the ring width and an exit
 * icon. Instance creates one shared object on first use. Setters return that object so calls can
 * be chained, as in Instance().setTextColor("#000000").setProgressColor("#FF0000"). Colour setters
 * take hex strings, check them with checkColorLegal, and keep the current value when the format is
 * rejected. Values set once stay in place for every later reader in the same process.
 */
package com.valmeza.livingdetection.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.util.regex.Pattern;

public class LivingViewStyle {
    private static LivingViewStyle instance;


    /**
     * Defaults are parsed once per instance; six-digit strings give ARGB ints with full alpha, so
     * "#1781b5" becomes 0xFF1781B5.
     */
    int progressStaGradient = Color.parseColor("#1781b5");
    int progressEndGradient = Color.parseColor("#66a9c9");
    int progressBgColor = Color.parseColor("#DDDDDD");
    int backGroundColor = Color.parseColor("#FFFFFF");
    int textColor = Color.parseColor("#222222");
    int progressColor = Color.parseColor("#0000FF");
    int statusBarColor = Color.parseColor("#ffffff");

    int visitedStepBorderDotColor =  Color.parseColor("#3CB371");
    int visitedStepFillDotColor =  Color.parseColor("#3CB371");
    int nextStepBorderDotColor =  Color.parseColor("#eeeeee");
    int nextStepFillDotColor =  Color.parseColor("#dddddd");
    int visitedStepSeparatorColor =  Color.parseColor("#eeeeee");
    int nextStepSeparatorColor =  Color.parseColor("#eeeeee");
    int circleBackWidth = 5;

    /**
     * The bitmap and the resource id are stored separately, so setting one form never clears the
     * other; exitIconId stays -1 until setExitIcon(int) is called.
     */
    Bitmap exitIcon = null;
    int exitIconId = -1;

    /**
     * Created on the first call; every later call returns the same object, so a change made
     * anywhere is seen by all readers.
     */
    public static LivingViewStyle Instance() {
        if (instance == null)
            instance = new LivingViewStyle();
        return instance;
    }

    public int getVisitedStepBorderDotColor() {
        return visitedStepBorderDotColor;
    }

    public int getVisitedStepFillDotColor() {
        return visitedStepFillDotColor;
    }

    public int getNextStepBorderDotColor() {
        return nextStepBorderDotColor;
    }

    public int getNextStepFillDotColor() {
        return nextStepFillDotColor;
    }

    public int getVisitedStepSeparatorColor() {
        return visitedStepSeparatorColor;
    }

    public int getNextStepSeparatorColor() {
        return nextStepSeparatorColor;
    }

    public int getCircleBackWidth() {
        return circleBackWidth;
    }

    public int getProgressBgColor() {
        return progressBgColor;
    }

    public int getProgressStaGradient() {
        return progressStaGradient;
    }

    public int getProgressEndGradient() {
        return progressEndGradient;
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public Bitmap getExitIcon() {
        return exitIcon;
    }

    public int getExitIconID() {
        return exitIconId;
    }

    /**
     * For example, "#66A9C9" is applied, while "66a9c9" without '#' or the short "#fff" is ignored
     * and the old colour remains.
     */
    public LivingViewStyle setProgressEndGradient(String color){
        if (checkColorLegal(color))
            this.progressEndGradient = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setProgressStaGradient(String color){
        if (checkColorLegal(color))
            this.progressStaGradient = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setProgressBgColor(String color){
        if (checkColorLegal(color))
            this.progressBgColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setBackGroundColor(String color){
        if (checkColorLegal(color))
            this.backGroundColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setTextColor(String color){
        if (checkColorLegal(color))
            this.textColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setProgressColor(String color){
        if (checkColorLegal(color))
            this.progressColor = Color.parseColor(color);
        return this;
    }

    /**
     * The width is stored without a check, unlike the colours, so zero or negative values pass
     * through.
     */
    public LivingViewStyle setCircleBackWidth(int width){
        this.circleBackWidth = width;
        return this;
    }

    /**
     * Invalid base64 makes Base64.decode throw IllegalArgumentException; bytes that aren't a
     * decodable image make BitmapFactory return null, which leaves exitIcon null.
     */
    public LivingViewStyle setExitIcon(String iconBase64){

        byte[] bitmapData = Base64.decode(iconBase64, Base64.DEFAULT);
        this.exitIcon = BitmapFactory.decodeByteArray(bitmapData,0,bitmapData.length);
        return this;
    }

    public LivingViewStyle setExitIcon(int exitIconId){
        this.exitIconId = exitIconId;
        return this;
    }

    public LivingViewStyle setNextStepBorderDotColor(String color) {
        if (checkColorLegal(color))
            this.nextStepBorderDotColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setVisitedStepFillDotColor(String color) {
        if (checkColorLegal(color))
            this.visitedStepFillDotColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setVisitedStepBorderDotColor(String color) {
        if (checkColorLegal(color))
            this.visitedStepBorderDotColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setNextStepFillDotColor(String color) {
        if (checkColorLegal(color))
            this.nextStepFillDotColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setVisitedStepSeparatorColor(String color) {
        if (checkColorLegal(color))
            this.visitedStepSeparatorColor = Color.parseColor(color);
        return this;
    }

    public LivingViewStyle setNextStepSeparatorColor(String color) {
        if (checkColorLegal(color))
            this.nextStepSeparatorColor = Color.parseColor(color);
        return this;
    }

    /**
     * Accepts only "#RRGGBB" hex, the form Color.parseColor takes; setters ignore anything else
     * and keep the previous colour.
     */
    private boolean checkColorLegal(String color){
        // A null color throws NullPointerException; eight-digit "#AARRGGBB" values and colour
        // names such as "red" fail this pattern, so alpha can't be set through these setters.
        return Pattern.matches("^#([0-9a-fA-F]{6})$", color);
    }
}
