/*
 * Holds the video index as two maps handed in by the constructor and returned by the getters as
 * the same objects, so a caller that changes a returned map changes the cache itself. The folder
 * map groups VideoItem lists by folder name, and the id map is keyed by media id text. VideoItem
 * carries one video's metadata. Its equality and hash use only the path, through String.valueOf,
 * so an item with a null path compares as the text "null" instead of throwing.
 */
package app.lock;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The video index: the videos of each folder, and the ids of every indexed video.
 */
public class VideoCache {
    /**
     * Folder name to that folder's videos; the folder screen lists exactly this key set.
     */
    private final HashMap<String, List<VideoItem>> folderVideos;
    /**
     * One entry per indexed video, so its size equals the number of videos in the index.
     */
    private final HashMap<String, String> videoIdMap;

    public VideoCache(HashMap<String, List<VideoItem>> folderVideos, HashMap<String, String> videoIdMap) {
        this.folderVideos = folderVideos;
        this.videoIdMap = videoIdMap;
    }

    public HashMap<String, List<VideoItem>> getFolderVideos() {
        return folderVideos;
    }

    /** Keys are the media ids as decimal strings. */
    public HashMap<String, String> getVideoIdMap() {
        return videoIdMap;
    }

    /**
     * One video. Two items are equal when their paths are, so a list read back from JSON still
     * finds the same videos.
     */
    public static class VideoItem {
        /**
         * This is the item's identity for equals and hashCode, and the player parses it as the URI
         * to play.
         */
        private String path;
        private int id;
        private String name;
        private String duration;
        private Date dateAdded;
        private String folderName;
        private long size;
        private boolean selected;
        private int progress;
        /**
         * A number of milliseconds, kept beside the duration text, which is only for display.
         */
        private int durationMillis;
        private String resolution;
        private String format;

        public VideoItem(String path, int id, String name, String duration, Date dateAdded, String folderName, long size, boolean selected, int progress, int durationMillis, String resolution, String format) {
            this.path = path;
            this.id = id;
            this.name = name;
            this.duration = duration;
            this.dateAdded = dateAdded;
            this.folderName = folderName;
            this.size = size;
            this.selected = selected;
            this.progress = progress;
            this.durationMillis = durationMillis;
            this.resolution = resolution;
            this.format = format;
        }

        public String getPath() {
            return path;
        }

        /** The media id. */
        public int getId() {
            return id;
        }

        /** The display name. */
        public String getName() {
            return name;
        }

        /** The duration as text, for example "01:05". */
        public String getDuration() {
            return duration;
        }

        public Date getDateAdded() {
            return dateAdded;
        }

        public String getFolderName() {
            return folderName;
        }

        public long getSize() {
            return size;
        }

        public int getDurationMillis() {
            return durationMillis;
        }

        @Override
        public boolean equals(Object o) {
            // Every field but the path is ignored, the id included, so two items with the same
            // path and different ids are equal.
            return o instanceof VideoItem && String.valueOf(path).equals(String.valueOf(((VideoItem) o).path));
        }

        @Override
        public int hashCode() {
            // Hashes the same String.valueOf text that equals compares, so equal items always get
            // equal hashes.
            return String.valueOf(path).hashCode();
        }
    }
}
