// Stand-in for com.yyh.lib.bsdiff's PatchUtils (a native bspatch): applies a bsdiff patch with
// io.sigpipe:jbsdiff instead.
package com.yyh.lib.bsdiff;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class PatchUtils {

    private static final PatchUtils INSTANCE = new PatchUtils();

    public static PatchUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Writes newPath from the file at oldPath and the bsdiff patch at patchPath.
     *
     * @return 0 on success, -1 when the patch could not be applied
     */
    public int patch(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(new File(oldPath).toPath()), Files.readAllBytes(new File(patchPath).toPath()), out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
