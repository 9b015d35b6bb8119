/*
 * An audio file's display name and path, stored through Gson in the music playlist keys.
 */
package app.lock;

/**
 * One audio file.
 */
public class Song {
    private final String name;
    private final String path;

    public Song(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
