/*
 * Drives GUIGUI's dialogs from the test thread: each test submits the blocking dialog call to
 * EXEC, polls the open windows for a showing dialog with the expected title, reads and fills
 * components found by a recursive search, clicks buttons on the event thread and finally waits on
 * the Future for the call's result. The print tests compare the files in the PDF directory under
 * user.home before and after printing and read the new file with pdftotext; one test turns the PDF
 * queue off and on with cupsreject and cupsaccept. Every test closes its dialogs, since the single
 * worker must be free for the next submit.
 */
package org.renvotro.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;
import org.renvotro.jdbc.JDBCDBDescriptor;
import org.renvotro.jdbc.JDBCJDBC;

/**
 * The dialogs on a real display (Xvfb in CI), driven as a user would: find the window,
 * type, press its buttons. Printing goes to the CUPS printer that .ci/run sets up.
 */
public class GUITest {

  /**
   * One worker, so each modal dialog call blocks it rather than the test thread, and calls run in
   * submit order.
   */
  private static final ExecutorService EXEC = Executors.newSingleThreadExecutor();

  @AfterClass
  public static void stop() {
    // Interrupts a dialog call still blocked after a failed test.
    EXEC.shutdownNow();
  }

  /** Waits for a showing dialog with this title. */
  private static Dialog dialog(String szTitle) throws Exception {
    // Polls 200 times at 50 ms, about ten seconds, before failing; the 200 ms pause after a match
    // gives the dialog time to settle before it is read or pressed.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && szTitle.equals(((Dialog) w).getTitle())) {
          Thread.sleep(200);
          return (Dialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog " + szTitle);
  }

  /**
   * Depth-first: collects every descendant of class cl in component order, including nested ones,
   * but not c itself.
   */
  private static <T extends Component> ArrayList<T> find(Container c, Class<T> cl, ArrayList<T> al) {
    for (Component comp : c.getComponents()) {
      if (cl.isInstance(comp)) {
        al.add(cl.cast(comp));
      }
      if (comp instanceof Container) {
        find((Container) comp, cl, al);
      }
    }
    return al;
  }

  private static <T extends Component> T first(Container c, Class<T> cl) {
    // With no match, get(0) throws and fails the test.
    return find(c, cl, new ArrayList<T>()).get(0);
  }

  private static void press(Container c, String szText) throws Exception {
    for (final AbstractButton btn : find(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
      // Only showing buttons count, so a hidden button with the same text is skipped.
      if (szText.equals(btn.getText()) && btn.isShowing()) {
        // later, not and-wait: a button may open a modal dialog of its own
        SwingUtilities.invokeLater(() -> btn.doClick());
        // Gives the click time to take effect before the caller checks its result.
        Thread.sleep(300);
        return;
      }
    }
    throw new AssertionError("no button " + szText);
  }

  private static void type(final JTextField tf, final String szText) throws Exception {
    // AndWait, so the text is set before the next press reads it.
    SwingUtilities.invokeAndWait(() -> tf.setText(szText));
  }

  private static String label(Container c) {
    StringBuilder szb = new StringBuilder();
    for (JLabel lbl : find(c, JLabel.class, new ArrayList<JLabel>())) {
      if (lbl.getText() != null) {
        szb.append(lbl.getText());
      }
    }
    return szb.toString();
  }

  /**
   * Created, not thrown, here, so the top frame of its stack trace is GUITest.thrown, which the
   * summary check expects.
   */
  private static Exception thrown() {
    return new IllegalStateException("disk gone");
  }

  @Test
  public void exceptionDialogTogglesDetails() throws Exception {
    Future<?> fut = EXEC.submit(() -> GUIGUI.showFatalException(thrown()));
    Dialog dlg = dialog("Fatal Error");
    GUISummaryDetail panel = first(dlg, GUISummaryDetail.class);
    ArrayList<JTextArea> alAreas = find(panel, JTextArea.class, new ArrayList<JTextArea>());
    // One area holds the summary, the other the full detail.
    assertEquals(2, alAreas.size());
    assertTrue(alAreas.get(0).getText().startsWith("java.lang.IllegalStateException: disk gone\n\tat org.renvotro.gui.GUITest.thrown("));
    // The summary keeps the exception line plus a single frame.
    assertEquals(2, alAreas.get(0).getText().split("\n").length);
    // The call ran on EXEC, so the full trace reaches the executor's FutureTask.
    assertTrue(alAreas.get(1).getText().contains("\tat java.base/java.util.concurrent.FutureTask.run"));
    JScrollPane paneDetail = first(panel, JScrollPane.class);
    assertFalse(paneDetail.isVisible());
    int iHeight = dlg.getHeight();
    press(dlg, "Show Details");
    assertTrue(paneDetail.isShowing());
    // Showing details must make the dialog taller.
    assertTrue(dlg.getHeight() > iHeight);
    press(dlg, "Show Details");
    assertFalse(paneDetail.isVisible());
    press(dlg, "OK");
    // Returns once OK closes the dialog; a dialog left open makes this time out after ten seconds.
    fut.get(10, TimeUnit.SECONDS);

    // The prefix is put before the exception text in the text area.
    fut = EXEC.submit(() -> GUIGUI.showException("%RecoverableError", "While saving: ", thrown()));
    dlg = dialog("Recoverable Error");
    assertTrue(first(dlg, JTextArea.class).getText().startsWith("While saving: java.lang.IllegalStateException"));
    press(dlg, "OK");
    fut.get(10, TimeUnit.SECONDS);
  }

  private static File printed(File fileDir, String[] aszBefore) throws Exception {
    for (int i = 0; i < 200; i++) {
      String[] asz = fileDir.list();
      // A new file is one not in the snapshot; the one-second pause after finding it gives the
      // printer time to finish writing it.
      if (asz != null && asz.length > aszBefore.length) {
        for (String sz : asz) {
          if (!java.util.Arrays.asList(aszBefore).contains(sz)) {
            Thread.sleep(1000);
            return new File(fileDir, sz);
          }
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("nothing printed");
  }

  private static String pdfText(File file) throws Exception {
    // "-" sends the text to standard output, which is read fully before waiting for the process.
    Process prc = new ProcessBuilder("pdftotext", file.getPath(), "-").start();
    String sz = new String(prc.getInputStream().readAllBytes(), "UTF-8");
    prc.waitFor();
    return sz;
  }

  @Test
  public void printSummaryThenCombined() throws Exception {
    File fileDir = new File(System.getProperty("user.home"), "PDF");
    fileDir.mkdirs();
    Future<?> fut = EXEC.submit(() -> GUIGUI.showFatalException(thrown()));
    Dialog dlg = dialog("Fatal Error");
    // Snapshot taken before printing, so the file found afterwards is the new one.
    String[] aszBefore = fileDir.list();
    press(dlg, "Print");
    // The first Print opens a print dialog, also titled Print, whose own Print button starts the
    // job.
    press(dialog("Print"), "Print");
    String szText = pdfText(printed(fileDir, aszBefore));
    assertTrue(szText, szText.contains("disk gone"));
    // The summary alone is printed, without the detail's FutureTask frame.
    assertFalse(szText, szText.contains("FutureTask"));

    // With combine on and details shown, summary and detail are printed together.
    first(dlg, GUISummaryDetail.class).setCombine(true);
    press(dlg, "Show Details");
    aszBefore = fileDir.list();
    press(dlg, "Print");
    press(dialog("Print"), "Print");
    szText = pdfText(printed(fileDir, aszBefore));
    assertTrue(szText, szText.contains("disk gone"));
    assertTrue(szText, szText.contains("FutureTask"));
    press(dlg, "OK");
    fut.get(10, TimeUnit.SECONDS);
  }

  private static void lp(String szCommand) throws Exception {
    // Runs the CUPS command on the queue named PDF and requires exit status 0.
    assertEquals(0, new ProcessBuilder(szCommand, "PDF").inheritIO().start().waitFor());
  }

  @Test
  public void printerFailureOpensFatalDialog() throws Exception {
    Future<?> fut = EXEC.submit(() -> GUIGUI.showFatalException(thrown()));
    Dialog dlg = dialog("Fatal Error");
    // The queue now refuses jobs; finally turns it back on so later tests can print.
    lp("cupsreject");
    try {
      press(dlg, "Print");
      press(dialog("Print"), "Print");
      Dialog dlgError = null;
      // Waits up to 100 × 100 ms for a second Fatal Error dialog, distinct from dlg, reporting the
      // print failure.
      for (int i = 0; i < 100 && dlgError == null; i++) {
        Thread.sleep(100);
        for (Window w : Window.getWindows()) {
          if (w != dlg && w.isShowing() && w instanceof Dialog && "Fatal Error".equals(((Dialog) w).getTitle())) {
            dlgError = (Dialog) w;
          }
        }
      }
      assertNotNull(dlgError);
      String szText = first(dlgError, JTextArea.class).getText();
      // the queue refuses the job: refused at once, or when the spooler hands it on
      assertTrue(szText, szText.matches("java\\.awt\\.print\\.Printer(IO)?Exception[\\s\\S]*"));
      press(dlgError, "OK");
    } finally {
      lp("cupsaccept");
    }
    press(dlg, "OK");
    fut.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void shortAndLongMessages() throws Exception {
    Future<?> fut = EXEC.submit(() -> GUIGUI.showErrorMessage("%FatalError", "ErPatternUnresolved", new String[] {"P"}));
    Dialog dlg = dialog("Fatal Error");
    // A short message appears in a label with its argument filled in.
    assertEquals("Log pattern P cannot be resolved", label(dlg));
    press(dlg, "OK");
    fut.get(10, TimeUnit.SECONDS);

    // 300 'x' characters.
    final String szLong = new String(new char[300]).replace('\0', 'x');
    fut = EXEC.submit(() -> GUIGUI.showMessage("%NmErrorOccurred", "ErResourceIO", new String[] {szLong},
                                               javax.swing.JOptionPane.INFORMATION_MESSAGE));
    dlg = dialog("An Error Occurred");
    JTextArea ta = first(dlg, JTextArea.class);
    // A message this long goes into a wrapping, read-only text area named TextArea instead of a
    // label.
    assertEquals("TextArea", ta.getName());
    assertEquals("Resource cannot be read: " + szLong, ta.getText());
    assertTrue(ta.getLineWrap());
    assertFalse(ta.isEditable());
    press(dlg, "OK");
    fut.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void passwordPromptReturnsTyping() throws Exception {
    Future<String> fut = EXEC.submit(() -> GUIGUI.promptPassword("Password for test"));
    Dialog dlg = dialog("Enter Password");
    assertEquals("Password for test", label(dlg));
    type(first(dlg, JPasswordField.class), "s3cret");
    press(dlg, "OK");
    // The typed text comes back through the Future once OK is pressed.
    assertEquals("s3cret", fut.get(10, TimeUnit.SECONDS));
  }

  @Test
  public void jdbcAsksForThePassword() throws Exception {
    final JDBCDBDescriptor oDesc = new JDBCDBDescriptor();
    oDesc.szURL = "jdbc:derby:memory:guitest;create=true;user=%USER%;password=%PASSWORD%";
    oDesc.szUser = "carol";
    // bNeedPassword makes obtainConnection open the prompt, whose label quotes the URL with its
    // placeholders unreplaced.
    oDesc.bNeedPassword = true;
    Future<Connection> fut = EXEC.submit(() -> JDBCJDBC.obtainConnection(oDesc, null, null, 0));
    Dialog dlg = dialog("Enter Password");
    assertEquals("Enter the password of user carol for database " + oDesc.szURL, label(dlg));
    type(first(dlg, JPasswordField.class), "pw");
    press(dlg, "OK");
    Connection conn = fut.get(10, TimeUnit.SECONDS);
    // The user placeholder was substituted into the URL.
    assertEquals("carol", conn.getMetaData().getUserName());
    conn.close();
  }

  @Test
  public void integerPromptRetriesAndCancels() throws Exception {
    Future<Integer> fut = EXEC.submit(() -> GUIGUI.promptInteger("Count", "How many?"));
    Dialog dlg = dialog("Count");
    // Input that is not a whole number shows an error dialog and then reopens the prompt.
    type(first(dlg, JTextField.class), "12x");
    press(dlg, "OK");
    Dialog dlgError = dialog("An Error Occurred");
    assertEquals("12x is not a whole number; please try again or cancel", label(dlgError));
    press(dlgError, "OK");
    // Lets the error dialog close and the prompt reopen before the next lookup.
    Thread.sleep(300);
    dlg = dialog("Count");
    type(first(dlg, JTextField.class), "42");
    press(dlg, "OK");
    assertEquals(Integer.valueOf(42), fut.get(10, TimeUnit.SECONDS));

    fut = EXEC.submit(() -> GUIGUI.promptInteger("Count", "How many?"));
    press(dialog("Count"), "Cancel");
    // Cancel yields null.
    assertNull(fut.get(10, TimeUnit.SECONDS));
  }
}
