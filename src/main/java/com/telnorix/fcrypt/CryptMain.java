/*
 * Builds and holds the one application instance that owns the main window and desktop. getInstance
 * creates it lazily; the constructor makes the frame, registers for license events, wires
 * listeners that save window position and size through ConfigManager, builds CryptDesktop and
 * starts a background network poller. License events update the inherited validLicense flag and
 * the window title, moving the Swing call onto the event-dispatch thread when needed. Static
 * helpers shut down or relaunch the process, mail a diagnostic report with the log attached, and
 * play sounds from a clip or from raw PCM bytes. main only triggers construction and then parks
 * its thread.
 */
package com.telnorix.fcrypt;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.LicenseEvent;
import com.telnorix.fcrypt.event.LicenseListener;
import com.telnorix.fcrypt.event.NetConnectionEvent;
import com.telnorix.fcrypt.gui.CryptDesktop;
import com.telnorix.fcrypt.gui.LockScreen;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.license.User;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.mail.BulkMailer;
import com.telnorix.mail.icep.util.ByteDataSource;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.IOHelper;
import com.telnorix.util.LocalHost;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This class is responsible for managing application wide properties and life
 * cycle. It is used as Singleton.
 */
public class CryptMain extends ApplicationModel implements LicenseListener {
  /**
   * Assigned only after CryptDesktop's constructor returns, so it is still null while that
   * constructor runs.
   */
  private CryptDesktop desktop;

  private JFrame frame;

  /**
   * Set once by getInstance under the class lock.
   */
  private static CryptMain instance;

  /**
   * Set by the first construction; a second run of the constructor throws, whether or not it comes
   * through getInstance.
   */
  private static boolean invokedConstructor = false;

  /**
   * Records the reported validity and refreshes the title from it.
   */
  public void licenseChecked(LicenseEvent licenseEvent) {
    validLicense = licenseEvent.valid;
    updateTitle(licenseEvent.valid);
  }

  public void updateTitle() {
    updateTitle(validLicense);
  }

  /**
   * The flag is stored before the null check, so an event that arrives during construction is not
   * lost: a later updateTitle() applies it. While frame or desktop is null nothing is shown. Off
   * the event-dispatch thread, the title change is queued with invokeLater and uses the final
   * parameter. Any exception is swallowed, so a failed retitle never reaches the listener
   * dispatch.
   */
  public void updateTitle(final boolean valid) {
    validLicense = valid;
    if (desktop == null || frame == null) {
      return;
    }
    try {
      if (SwingUtilities.isEventDispatchThread()) {
        if (valid) {
          frame.setTitle("PlexCrypt 4.2.4");
        } else {
          frame.setTitle("PlexCrypt 4.2.4 (Unregistered)");
        }
      } else {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (valid) {
              CryptMain.this.frame.setTitle("PlexCrypt 4.2.4");
            } else {
              CryptMain.this.frame.setTitle("PlexCrypt 4.2.4 (Unregistered)");
            }
          }
        });
      }
    } catch (Exception ex) {
      // don't do anything
    }
  }

  public CryptDesktop getDesktop() {
    return desktop;
  }

  public Frame getFrame() {
    return frame;
  }

  /**
   * Synchronized on the class, so concurrent first calls still construct only once.
   */
  public static synchronized CryptMain getInstance() {
    if (instance == null) {
      instance = new CryptMain();
    }
    return instance;
  }

  /**
   * The license listener is registered before CryptDesktop is built. A license event fired during
   * that build sets the flag but leaves the title alone, because desktop is still null.
   */
  private CryptMain() {
    // Locks CryptMain.class, the same monitor that the static synchronized getInstance uses.
    synchronized (getClass()) {
      if (invokedConstructor) {
        throw new RuntimeException(
            "Multiple calls to CryptMain's construction");
      }
      invokedConstructor = true;
    }
    try {
      frame = new JFrame("PlexCrypt 4.2.4");

      DispatcherSupport.getInstance().addLicenseListener(this);
      try {
        // A missing icon resource or a failed image load leaves the default window icon in place.
        final URL imageUrl = this.getClass().getResource(
            "/resources/images/plexcryptlogo.gif");
        if (imageUrl != null) {
          frame.setIconImage(Toolkit.getDefaultToolkit().createImage(
              (ImageProducer) imageUrl.getContent()));
        }
      } catch (final Exception ex) {
        // must ignore it
      }

      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // Closing the window ends the whole JVM with status 0.
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          System.exit(0);
        }
      });

      frame.addComponentListener(new ComponentListener() {
        public void componentHidden(ComponentEvent event) {
        }

        public void componentMoved(ComponentEvent event) {
          // getLocationOnScreen needs a showing component. Geometry is not saved while
          // LockScreen.locked is set.
          if (frame != null && frame.isShowing() && !LockScreen.locked) {
            ConfigManager.getInstance().setAppLocation(
                frame.getLocationOnScreen());
          }
        }

        public void componentResized(ComponentEvent event) {
          if (frame != null && frame.isShowing() && !LockScreen.locked) {
            ConfigManager.getInstance().setAppSize(frame.getSize());
          }
        }

        public void componentShown(ComponentEvent event) {
        }
      });

      desktop = new CryptDesktop(frame);
      // The checker schedules itself on the shared thread pool in its constructor, so no reference
      // is kept here.
      new NetConnectionChecker();
    } catch (LicenseExpireException ex) {
      throw ex;
    } catch (IllegalLicenseException ex2) {
      throw ex2;
    } catch (RuntimeException ex3) {
      throw ex3;
    } catch (Throwable ex) {
      ex.printStackTrace(System.out);
      throw new RuntimeException("Unexpected exception " + ex);
    }
  }

  public static boolean isAlive() {
    return false;
  }

  /**
   * Saves config properties and ignores any failure, waits 1.5 s, optionally launches a new
   * process, then exits with status 0. An IOException from restart reaches the caller only when
   * restarting; every other failure is printed and the JVM still exits.
   */
  public static void terminate(boolean restart) throws IOException {
    try {
      try {
        ConfigManager.getInstance().saveProperties();
      } catch (final Throwable ignore) {
        // do nothing
      }

      try {
        Thread.currentThread().sleep(1500);
      } catch (final InterruptedException ex) {
        // don't care abput this
      }
      if (restart) {
        restart();
      }
      Runnable targetOfProc = new Runnable() {
        public void run() {
          try {
            Thread.currentThread().sleep(2000);
          } catch (InterruptedException ex) {
          }
          Runtime.getRuntime().halt(0);
        }
      };
      new Thread(targetOfProc);
      System.exit(0);
    } catch (final IOException ex) {
      if (restart) {
        throw ex;
      }
      ex.printStackTrace();
      System.exit(0);
    } catch (Throwable ex) {
      ex.printStackTrace();
      System.exit(0);
    }
  }

  public static void restart() throws IOException {
    // A bare command name, so the launcher is resolved through the system PATH.
    String javaHome = "java";
    // The directory that holds the code source of ApplicationModel. For example, a location of
    // file:/opt/app/lib/main.jar gives /opt/app/lib. The Class object is cached in
    // applicationModelClass after the first lookup.
    String pathHome = (new File(URI.create(
        (applicationModelClass != null ? applicationModelClass
            : (applicationModelClass = CryptMain
                .classForName("com.telnorix.fcrypt.ApplicationModel")))
            .getProtectionDomain().getCodeSource().getLocation().toString())))
        .getParentFile().getAbsolutePath();
    // Used only in the debug message; the real launch below passes an argument array.
    String appHome = "cd " + pathHome + ";" + javaHome
        + " -jar StartPlexcrypt.jar";
    getInstance().debug("Restarting " + appHome);
    final Runtime rt = Runtime.getRuntime();
    // Runs java -jar with the jar path under pathHome. It inherits the environment (null envp) and
    // uses pathHome as its working directory.
    Process proc = rt.exec(new String[] {
        javaHome,
        "-jar",
        pathHome + System.getProperty("file.separator")
            + "StartPlexcrypt.jar" }, null, new File(pathHome));
    try {
      Thread.currentThread().sleep(500);
    } catch (final InterruptedException ex) {
      // don't care abput this
    }
  }

  /**
   * Runs on a new thread so that building and sending the mail does not block the caller.
   */
  public static void reportBug() {
    new Thread(new Runnable() {
      public void run() {
        _reportBug();
      }
    }).start();
  }

  /**
   * Uses the JVM system properties to configure the mail Session. The body lists the user, the
   * local host, and the license and config properties, and the log file is attached when it can be
   * read. Any failure is printed to standard output and the report is dropped.
   */
  protected static void _reportBug() {
    try {
      Properties props = System.getProperties();
      // Get a Session object
      Session session = Session.getDefaultInstance(props, null);

      // construct the message
      Message msg = new MimeMessage(session);
      User user = LicenseManager.getInstance().getUser();
      String fromAddress = user.getEmail();
      // A user without an email address sends from the local host name instead.
      if (fromAddress == null || fromAddress.length() == 0) {
        fromAddress = LocalHost.getHostName();
      }
      msg
          .setFrom(new InternetAddress(fromAddress));
      msg.setSubject("Reporting Bug PlexCrypt");
      msg.setSentDate(new Date());
      // create and fill the first message part
      MimeBodyPart mbp1 = new MimeBodyPart();
      // The whole report is buffered in memory; 8192 is only the starting capacity.
      ByteArrayOutputStream report = new ByteArrayOutputStream(8192);
      PrintStream out = new PrintStream(report);

      out.println("User " + user.getName() + " [" + user.getEmail()
          + "] from host " + InetAddress.getLocalHost()
          + " sent following report");
      out.println("----- License properties ------");
      LicenseManager.getInstance().getProperties().list(out);
      out.println("\n----- Config properties ------");
      ConfigManager.getInstance().getProperties().list(out);
      mbp1.setText(report.toString());

      // create the Multipart and add its parts to it
      Multipart mp = new MimeMultipart();
      mp.addBodyPart(mbp1);

      // attach the log file, if there is one
      try {
        MimeBodyPart mbp2 = new MimeBodyPart();
        // If the log is not found (FileNotFoundException), the mail goes without the attachment.
        // Any other read error aborts the whole report through the outer catch.
        InputStream inputStream = CryptMain.getInstance().getInputStream(
            "plexcrypt.log");
        byte data[] = IOHelper.load(inputStream);
        ByteDataSource ds = new ByteDataSource(data, "application/octet-stream");
        mbp2.setDataHandler(new DataHandler(ds));
        mbp2.setFileName("plexcrypt.log");
        mp.addBodyPart(mbp2);
      } catch (FileNotFoundException ex) {
      }

      // add the Multipart to the message
      msg.setContent(mp);
      // setting the recipients & send the message
      String toEmail = "bugs@support.example";
      Address[] to_address = { new InternetAddress(toEmail) };
      msg.setRecipients(Message.RecipientType.TO, to_address);
      BulkMailer.sendMessage(new String[] { toEmail }, msg, session, null);
    } catch (Throwable ex) {
      ex.printStackTrace(System.out);
    }
  }

  /**
   * Paths under /resources/PlexCrypt/ are loaded from the classpath and anything else is treated
   * as a file path. Returns the clip already playing, or null if no URL was found or loading
   * failed; failures are logged, not thrown.
   */
  public static AudioClip play(String soundPath) {
    AudioClip clip = null;
    try {
      URL url = null;
      if (soundPath.startsWith("/resources/PlexCrypt/")) {
        url = CryptMain.class.getResource(soundPath);
      } else {
        url = (new File(soundPath)).toURL();
      }
      if (url != null) {
        clip = Applet.newAudioClip(url);
        clip.play();
      } else {
        getInstance().log("Unable to find url for " + soundPath);
      }
    } catch (Throwable ex) {
      getInstance().log("Unable to play " + soundPath, ex);
    }
    return clip;
  }

  /**
   * 8 kHz, signed 8-bit, mono, big-endian PCM. The frame size is (8 / 8) * 1 = 1 byte, and the
   * frame rate equals the sample rate.
   */
  private static AudioFormat getFormat() {
    AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
    float rate = 8000.0f;
    int sampleSize = 8;
    boolean bigEndian = true;
    int channels = 1;
    return new AudioFormat(encoding, rate, sampleSize, channels,
        (sampleSize / 8) * channels, rate, bigEndian);
  }

  /**
   * Reads the whole stream into memory and treats it as raw data in the getFormat layout, so the
   * frame count equals the byte count. The caller blocks until drain finishes playback. Errors are
   * logged, not thrown.
   */
  public static void play(InputStream is) {
    try {
      byte[] data = IOHelper.load(is);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      AudioFormat format = getFormat();
      AudioInputStream ais = new AudioInputStream(bais, format, data.length
          / format.getFrameSize());
      DataLine.Info info = new DataLine.Info(
          SourceDataLine.class, format);
      SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
      line.open(format);
      line.start();
      // 8000 samples * 1 byte = 8000 bytes, so each write carries about one second of audio.
      byte buffer[] = new byte[(int) format.getSampleRate()
          * format.getFrameSize()];
      int count;
      while ((count = ais.read(buffer, 0, buffer.length)) != -1) {
        if (count > 0) {
          line.write(buffer, 0, count);
        }
      }
      line.drain();
      line.close();
    } catch (Throwable ex) {
      getInstance().log("Unable to play ", ex);
    }
  }

  public static void main(final String args[]) {
    try {
      // Joining its own thread never returns normally, so the main thread stays alive while Swing
      // runs.
      getInstance();
      // keep the main thread alive
      Thread.currentThread().join();
    } catch (final RuntimeException ex) {
      System.out.println("Instantiated failed " + ex);
      ex.printStackTrace(System.out);
      // Any construction failure ends the process with status 1.
      System.exit(1);
    } catch (final Throwable ex) {
      System.out.println("Instantiated failed " + ex);
      ex.printStackTrace(System.out);
      System.exit(1);
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
   * need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfex) {
      throw new NoClassDefFoundError(cnfex.getMessage());
    }
  }

  /**
   * Every 30 s it tries a TCP connection to a fixed public web host on port 80. It fires an
   * OFFLINE or ONLINE event on every cycle, not only when the state changes.
   */
  protected static class NetConnectionChecker implements Runnable {
    boolean shutdown;

    protected NetConnectionChecker() {
      ThreadPool.getDefaultThreadPool().allocateThread(this);
    }

    /**
     * Counts the network as up only if the connect and the write both succeed; any exception means
     * offline.
     */
    protected boolean isAlive() {
      try {
        Socket s = new Socket("www.yahoo.com", 80);
        s.getOutputStream().write("QUIT\r\n".getBytes());
        s.close();
        return true;
      } catch (Throwable ex) {
        return false;
      }
    }

    public void run() {
      while (!shutdown) {
        try {
          try {
            // The sleep comes first, so the first event fires about 30 s after start.
            Thread.currentThread().sleep(30000);
          } catch (InterruptedException ex) {
            // ignore this exception
          }
          if (!isAlive()) {
            DispatcherSupport.getInstance().fireNetConnectionEvent(
                NetConnectionEvent.CONNECTION_OFFLINE);
          } else {
            DispatcherSupport.getInstance().fireNetConnectionEvent(
                NetConnectionEvent.CONNECTION_ONLINE);
          }
        } catch (Throwable ex) {
          // ignore this exception
        }
      }
    }

    /**
     * The flag is read only between cycles, so stopping can take up to one sleep plus a connection
     * attempt.
     */
    public void shutdown() {
      shutdown = true;
    }
  }

  /**
   * Filled on the first restart call and reused afterwards.
   */
  static Class applicationModelClass;

}
