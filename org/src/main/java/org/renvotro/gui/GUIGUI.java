package org.renvotro.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;

/**
 * This class generates GUI components and displays them
 */
public class GUIGUI {

   /*-----------------------------------------------------------------*\
    *  Methods                                                        *
   \*-----------------------------------------------------------------*/

   /**
    * Show preformated fatal exception display (using fmtMisc)
    * as a text block
    * @param tE as indicated
    */
   public static void showFatalException(Throwable tE) {
      // "%FatalError" is a resource key for the dialog title. If it is missing,
      // MissingResourceException is thrown instead of a dialog.
      showException("%FatalError", tE);
   }
   
   /**
    * Show preformated recoverable exception display (using fmtMisc)
    * as a text block
    * @param tE as indicated
    */
   public static void showRecoverableException(Throwable tE) {
      showException("%RecoverableError", tE);
   }
      /**
    * Show preformated fatal exception display (using fmtMisc)
    * as a dialog with the summary dialog.
    * This method sizes the exception message to be a percentage
    * of the screen width (0.50) and height (0.75)
    * @param szTitleKey As indicated in the list
    * @param tE as indicated
    */
   public static void showException(String szTitleKey, Throwable tE) {
      showException(szTitleKey, null, tE);
   }
   
   /**
    * Show preformated exception display (using fmtMisc)
    * as a dialog with the summary dialog.
    * This method sizes the exception message to be a percentage
    * of the screen width (0.50) and height (0.75)
    * @param szTitleKey As indicated in the list
    * @param szPreface As indicated. Fill if you want a one line preamble
    * to the exception. Place a blank after the string to separate
    * the preface from the error message text
    * @param tE as indicated
    */
   public static void showException(String szTitleKey, String szPreface,
                                    Throwable tE) {
      // use the 2nd end of line to locate the exception message
      String szDetail = FmtMisc.formatExceptionText(tE);

      // The summary is the text before the second newline. For "A\nB\nC" the first newline is at 1
      // and the search from 2 finds 3, giving "A\nB". With fewer than two newlines, indexOf
      // returns -1 and the substring below throws.
      int iIndex = szDetail.indexOf('\n');
      iIndex++;
      iIndex = szDetail.indexOf('\n', iIndex);

      String szSummary="";
      if (szPreface != null) {
         // The preface is joined directly with no separator, so callers add their own trailing
         // blank.
         szSummary += szPreface;
      }
      szSummary += szDetail.substring(0, iIndex);
      // The title is looked up after the summary is built. A missing key throws before any dialog
      // is created.
      String szTitle  = FmtRes.locateResource(szTitleKey).getResource();

      // this will size the panel
      GUISummaryDetail oDisplay = new GUISummaryDetail(szSummary, szDetail,
                                               -1, -1, 0.5f, 0.75f);
      JOptionPane optPane = 
              new JOptionPane(oDisplay, JOptionPane.ERROR_MESSAGE, 
                              JOptionPane.DEFAULT_OPTION);
      JDialog oDialog = optPane.createDialog(szTitle);
      // The panel needs the dialog so it can repack when details are toggled. It must be set
      // before setVisible, which blocks on this modal dialog until the user closes it.
      oDisplay.setDialog(oDialog);
      oDialog.setVisible(true);
      oDialog.dispose();

   }                                 

   /**
    * Shows an error messages string to the user in a message dialog
    * window with an ERROR_MESSAGE style 
    * associated resource format key.
    * This method simply invokes the showMessage for consistency
    * @param szTitleKey As indicated
    * @param szKey Contains the resource key to obtain the message.
    * @param aszParms The parameter the comprise the errror text
    */
   public static void showErrorMessage(String szTitleKey, String szKey, 
                                      String[] aszParms) {
      showMessage(szTitleKey, szKey, aszParms, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Shows a message string to the user properly formatted with
    * the passed parameters in a message dialog window and the
    * associated resource format key.
    * <p> Two message dialog formats are supported
    * <p> <code>JOptionPane.ERROR_MESSAGE</code>
    * <p> <code>JOptionPane.INFORMATION_MESSAGE</code>
    * @param szTitleKey As indicated
    * @param szKey Contains the resource key to obtain the message.
    * @param aszParms The parameter the comprise the message
    * @param iType The type of message to show
    */
   public static void showMessage(String szTitleKey, 
                                 String szKey, String[] aszParms, 
                                 int iType) {
      // generate the error text
      String szMessage = FmtMisc.formatMessage(FmtRes.locateResource(szKey),aszParms);
      String szTitle = FmtRes.locateResource(szTitleKey).getResource();

      // long messages are shown in a scrolling text area,
      // short messages as simple text
      Object oMessage;
      // Messages over 256 characters go in a word-wrapped, read-only 12x40 scrolling area. Shorter
      // ones are shown as a plain string.
      if (szMessage.length() > 256) {
         JTextArea textArea = new JTextArea(12, 40);
         textArea.setText(szMessage);
         textArea.setName("TextArea");
         textArea.setEditable( false );
         textArea.setEnabled(true);
         textArea.setLineWrap(true);
         textArea.setWrapStyleWord(true);

          JScrollPane paneScroll = new JScrollPane(textArea);
          // Scrolls to the top and left so a long message opens at its start.
          paneScroll.getVerticalScrollBar().setValue(0);
          paneScroll.getHorizontalScrollBar().setValue(0);
         oMessage = paneScroll;

      } else {      
         oMessage = szMessage;
      }
      JOptionPane.showMessageDialog(
                        null,
                        oMessage,
                        szTitle,
                        iType);
      
   }

   /**
   * Show a small window prompting the user for a password.
   * @param  szPromptMessage The string shown to prompt for the
   * password
   * @return A string containing the entered value
   */
   public static String promptPassword(String szPromptMessage) {
      // 8 is only the display width in columns. It does not limit the password length.
      JPasswordField jPswd = new JPasswordField(8);
      JPanel jPnl = new JPanel();
      JLabel jLbl = new JLabel(); 
      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      String szTitle  = FmtRes.locateResource("%EnterPassword").getResource();

      // create components
      jPnl.setLayout(gb);
      jLbl.setName("label");
      jLbl.setText(szPromptMessage);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      jPnl.add(jLbl, gbc);
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.SOUTH;
      jPnl.add(jPswd,gbc);

      // There is no cancel result. Closing the dialog still returns whatever was typed, or an
      // empty string.
      JOptionPane.showMessageDialog(
                        null,
                        jPnl,
                        szTitle,
                        JOptionPane.QUESTION_MESSAGE);

      String szPassword = new String(jPswd.getPassword());

      return szPassword;
   }

   /**
    * Allows the user to enter an integer value. If the entered
    * value is not valid, the user is given the choice to go
    * try again or cancel
    * @param szTitle is the title of the prompt
    * @param szPromptMessage is the first line of text in the prompt
    * @return The obtained value to the prompt, null if cancelled
    */
   public static Integer promptInteger(String szTitle, String szPromptMessage) {


      Integer oIResult = null;
      int iResult = -1;
      while (true) {
         // A null result means the user cancelled or closed the dialog, and is returned as null.
         String szResult = JOptionPane.showInputDialog(
                                                  null, 
                                                  szPromptMessage, 
                                                  szTitle, 
                                                  JOptionPane.
                                                   QUESTION_MESSAGE);
         // return null for cancel
         if (szResult == null) return oIResult;

         // exit with successful value
         try {
            // parseInt rejects surrounding blanks and values outside the int range, so "12 " or
            // "99999999999" leads to a retry.
            iResult = Integer.parseInt(szResult);
            oIResult = new Integer(iResult);
         }

         // try again for erroneous data
         catch (NumberFormatException nfE) {
            String[] aszParms = {szResult}; // number format 
            String szError = FmtMisc.formatMessage(
                                 FmtRes.locateResource("ErrNumberErrorRetryCancel").
                                    getResource(),
                                 aszParms);
            // After the error is shown, the loop prompts again. A missing error or title key
            // throws MissingResourceException out of the loop.
            JOptionPane.showMessageDialog( // confirm error
                  null,
                  szError,
                  FmtRes.locateResource("%NmErrorOccurred").getResource(),
                  JOptionPane.ERROR_MESSAGE);
            continue;
         }

         return oIResult;
      } // while returned window 
   }
} // public class GUIGUI
