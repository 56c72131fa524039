/*
 * Pairs a file with a length in whole seconds that it inherits from Duration.
 */
package unnamed;

import java.io.File;

public class VideoClip extends Duration {
    private File file;

    public VideoClip(File file, long seconds) {
        super(seconds);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
