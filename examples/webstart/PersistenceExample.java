/*
 * PersistenceExample: a Web Start application (persistence.jnlp, made by
 * build.sh) that keeps a few properties through com.telnorix.util.JnlpPersistence,
 * that is the JNLP PersistenceService: it reads them, counts this run,
 * stores them and reads them back. With the argument "read" it only reads.
 *
 *   examples/webstart/build.sh <scratch>
 *   echo YES | javaws -Xnofork -headless <scratch>/persistence.jnlp [-arg read]
 */
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;

import com.telnorix.util.JnlpPersistence;

public class PersistenceExample {
    public static final String NAME = "persistence-example";

    public static void main(String[] args) throws Exception {
        JnlpPersistence persistence = new JnlpPersistence();
        Properties props = persistence.getContents(NAME);
        // TreeMap sorts the keys, so the output keeps the same order between runs.
        System.out.println("read: " + new TreeMap(props));
        if (args.length == 0 || !args[0].equals("read")) {
            Properties next = new Properties();
            // With no stored "runs" the count starts from 0, so the first run stores 1; a
            // non-numeric value throws NumberFormatException.
            next.setProperty("runs", String.valueOf(Integer.parseInt(props
                    .getProperty("runs", "0")) + 1));
            next.setProperty("stored", new Date().toString());
            next.setProperty("user", System.getProperty("user.name"));
            // Only the three keys in next are passed; others read above are not carried over.
            persistence.setContents(NAME, next);
            System.out.println("stored: " + new TreeMap(next));
            System.out.println("read back: " + new TreeMap(persistence.getContents(NAME)));
        }
        System.exit(0);
    }
}
