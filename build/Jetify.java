import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewrites the AARs that still name the old support library (android.support.*) to AndroidX, as
 * the Android build's Jetifier does; the others are copied as they are.
 * Usage: java -cp <jetifier-processor and its dependencies> Jetify.java <in dir> <out dir>
 */
public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> files = new HashSet<>();
        for (File f : in.listFiles((dir, name) -> name.endsWith(".aar"))) {
            File to = new File(out, f.getName());
            if (!to.exists() || to.lastModified() < f.lastModified()) {
                files.add(new FileMapping(f, to));
            }
        }
        if (files.isEmpty()) {
            return;
        }
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        processor.transform2(files, true, false);
    }
}
