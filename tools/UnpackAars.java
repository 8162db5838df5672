import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Build helper: puts each AAR's classes on the class path and its res/ where aapt finds it. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[1]);
        try (var aars = Files.list(Paths.get(args[0]))) {
            for (Path aar : (Iterable<Path>) aars::iterator) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        if (e.isDirectory()) continue;
                        // Classes from every AAR share one tree, so a class found twice keeps the
                        // copy read last.
                        if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                            unzip(zip, classes);
                        } else if (e.getName().startsWith("res/")) {
                            copy(zip, Paths.get(args[2], name).resolve(e.getName()));
                        }
                    }
                }
            }
        }
    }

    static void unzip(InputStream jar, Path out) throws IOException {
        // This stream is left open, since closing it would close the AAR stream main still reads.
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (!e.isDirectory() && e.getName().endsWith(".class")) copy(zip, out.resolve(e.getName()));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
