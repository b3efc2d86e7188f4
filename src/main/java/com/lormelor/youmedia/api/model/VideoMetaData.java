/*
 * Maps numeric format ids 1 to 6 onto fixed H.264 MP4 resolutions and picks one format from a list
 * of available ids. getById builds a fresh Format on each call, and each selector runs every id
 * through it and skips unknown ids. Each selector throws a RuntimeException when no id is known.
 * Formats compare equal by id alone.
 */
package com.lormelor.youmedia.api.model;

public class VideoMetaData {

    /**
     * Base for every concrete format here: it sets the codec and extension and leaves id and
     * resolution to the subclasses.
     */
    private static class Mp4H264Format extends Format {
        public Mp4H264Format() {
            codec = "H.264";
            ext = "mp4";
        }
    }

    private static class Mp4q2160 extends Mp4H264Format {
        public Mp4q2160() {
            id = 6;
            vres = 2160;
            hres = 4096;
        }
    }

    private static class Mp4q1080 extends Mp4H264Format {
        public Mp4q1080() {
            id = 5;
            vres = 1080;
            hres = 1920;
        }
    }

    private static class Mp4q720 extends Mp4H264Format {
        public Mp4q720() {
            id = 4;
            vres = 720;
            hres = 1280;
        }
    }

    private static class Mp4q480 extends Mp4H264Format {
        public Mp4q480() {
            id = 3;
            vres = 480;
            hres = 854;
        }
    }

    private static class Mp4q360 extends Mp4H264Format {
        public Mp4q360() {
            id = 2;
            vres = 360;
            hres = 640;
        }
    }

    private static class Mp4q240 extends Mp4H264Format {
        public Mp4q240() {
            id = 1;
            vres = 240;
            hres = 426;
        }
    }

    /**
     * Returns a new instance on each call, or null for any id outside 1 to 6.
     */
    public static Format getById(int id) {
        switch(id) {
            case 1: return new Mp4q240();
            case 2: return new Mp4q360();
            case 3: return new Mp4q480();
            case 4: return new Mp4q720();
            case 5: return new Mp4q1080();
            case 6: return new Mp4q2160();
        }
        return null;
    }

    /**
     * Keeps the known id with the smallest vres. For example, {4, 9, 2} gives the 360 format, and
     * 9 is skipped as unknown.
     */
    public static Format getByLowestQuality(int[] availableFids) {
        Format bestChoice = null;
        for(int i : availableFids) {
            Format currentFid = getById(i);
            if(currentFid != null && (bestChoice == null || bestChoice.vres > currentFid.vres)) bestChoice = currentFid;
        }
        if(bestChoice == null) throw new RuntimeException("No format matches with requirements");
        return bestChoice;
    }

    /**
     * Takes the last id whose vres is at most 1080, or the first id if none is. Example: {6,5,4}
     * gives 720. Unknown ids are skipped.
     */
    public static Format getByBestQualityHDMax(int[] availableFids) {
        Format bestChoice = null;
        for(int i : availableFids) {
            Format currentFid = getById(i);
            // The first known id is always taken, then any later one at or below 1080 replaces it.
            // Order therefore decides the result, not the highest height.
            if(currentFid != null && (bestChoice == null || currentFid.vres <= 1080)) bestChoice = currentFid;
        }
        if(bestChoice == null) throw new RuntimeException("No format matches with requirements");
        return bestChoice;
    }

    /**
     * Caps the height at 720 when duration is at least 5, else at 360. It then keeps the last
     * known id within the cap, or the first known id if none fits. For example, {2, 4, 5} gives
     * 720 with duration 10 and 360 with duration 3.
     */
    public static Format getByBestQuality(int[] availableFids, double duration) {
        int maxVres = duration >= 5 ? 720 : 360;
        Format bestChoice = null;
        for(int i : availableFids) {
            Format currentFid = getById(i);
            if(currentFid != null && (bestChoice == null || currentFid.vres <= maxVres)) bestChoice = currentFid;
        }
        if(bestChoice == null) throw new RuntimeException("No format matches with requirements");
        return bestChoice;
    }

    public static abstract class Format {
        public String codec;
        public int id;
        public String ext;
        public int vres;
        public int hres;

        /**
         * Two formats are equal only if they are of the same concrete class and have the same id.
         * hashCode returns that id, which keeps it consistent with equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Format that = (Format) o;
            return id == that.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }
}
