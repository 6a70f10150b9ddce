/*
 * Immutable holder of one day's counts, all kept as strings exactly as given; nothing is parsed or
 * checked, so the getters return whatever the caller supplied, including null.
 */
package com.branelix.staff.teacherapp.model;

/**
 * One date of received notifications with, per type, the total count and the count not yet
 * opened ("new"), in the order audio, message, image, pdf, video.
 */
public class CircularDates {
    /**
     * Each type has a total and a new count, and the getters come in the same pairs.
     */
    private final String date, audioTotal, audioNew, msgTotal, msgNew, imageTotal, imageNew, pdfTotal, pdfNew, videoTotal, videoNew;

    /**
     * The second argument is accepted but not stored, so the kept values sit at positions one and
     * three to twelve.
     */
    public CircularDates(String date, String unused, String audioTotal, String audioNew, String msgTotal, String msgNew, String imageTotal, String imageNew, String pdfTotal, String pdfNew, String videoTotal, String videoNew) {
        this.date = date;
        this.audioTotal = audioTotal;
        this.audioNew = audioNew;
        this.msgTotal = msgTotal;
        this.msgNew = msgNew;
        this.imageTotal = imageTotal;
        this.imageNew = imageNew;
        this.pdfTotal = pdfTotal;
        this.pdfNew = pdfNew;
        this.videoTotal = videoTotal;
        this.videoNew = videoNew;
    }

    public String getDate() {
        return date;
    }

    public String getAudioTotal() {
        return audioTotal;
    }

    public String getAudioNew() {
        return audioNew;
    }

    public String getMsgTotal() {
        return msgTotal;
    }

    public String getMsgNew() {
        return msgNew;
    }

    public String getImageTotal() {
        return imageTotal;
    }

    public String getImageNew() {
        return imageNew;
    }

    public String getPdfTotal() {
        return pdfTotal;
    }

    public String getPdfNew() {
        return pdfNew;
    }

    public String getVideoTotal() {
        return videoTotal;
    }

    public String getVideoNew() {
        return videoNew;
    }
}
