package org.renvotro.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.util.MissingResourceException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;

/**
 * This class displays generally an exception in a dialog window
 * as a short summary and a long detail.
 * The panel contains the following elements:<br>
 * <code>Summary</code> A short summary of the condition. Typically
 * a one-liner for the condition<br>
 * <code>Detail</code> a scroll area to show a large data set
 * the detail information is hidden until the checkbox is selected
 */

public class GUISummaryDetail extends JPanel 
                              implements ActionListener {

   /*-----------------------------------------------------------------*\
    *  Panel components                                               *
   \*-----------------------------------------------------------------*/
   private String szSummary;
   private String szDetail;
   private JScrollPane paneScroll; // detail area, hidden until selected
   private JCheckBox jCBxDetail; 
   private JButton jBtnPrint;
   private JButton jBtnMail;
   /**
    * oDialog stays null until setDialog is called. Toggling the checkbox calls oDialog.pack(), so
    * the dialog must be set first.
    */
   private JDialog oDialog;
   
   /**
    * With the default false, printing with details shown prints the detail text only.
    */
   private boolean bCombine = false;

   protected static final long serialVersionUID = 1L;

   /*-----------------------------------------------------------------*\
    *  Constructors                                                   *
   \*-----------------------------------------------------------------*/
   /**
    * Injects the text components and prepares the
    * the panel for display in a dialog or another panel
    * @param szSummary As indicated
    * @param szDetail As indicated
    * @param iParentWidth The width, in pixels, used to size the panel.
    * A negative value indicates to use the
    * width of the current screen
    * @param iParentHeight The height, in pixels, used to size the panel.
    * A negative value indicates to use the
    * height of the current screen
    * @param fpWidthPct The panel will be sized using the
    * specified percent of the width
    * @param fpHeightPct The panel will be sized using the
    * specified percent of the height
    */
   GUISummaryDetail(String szSummary, String szDetail, 
                    int iParentWidth, int iParentHeight,
                    float fpWidthPct, float fpHeightPct) {
      super();

      this.szSummary = szSummary;
      this.szDetail = szDetail;

      // The panel is hidden while it is built and shown at the end of the constructor.
      setVisible(false);

      // ensure we are on the screen
      Dimension dimScreen = getToolkit().getScreenSize();
      int iParentWorkingWidth = iParentWidth;
      if (iParentWidth < 0) {
         iParentWorkingWidth = dimScreen.width;
      }
      int iParentWorkingHeight = iParentHeight;
      if (iParentHeight < 0) {
         iParentWorkingHeight = dimScreen.height;
      }


      // For example, a 1920x1080 screen with 0.5 and 0.75 gives 960x810.
      setSize((int) (iParentWorkingWidth * fpWidthPct), 
              (int) (iParentWorkingHeight * fpHeightPct));

      // create and set the static elements
      JTextArea textAreaSummary = new JTextArea(szSummary, 6, 60);
      textAreaSummary.setLineWrap(true);
      textAreaSummary.setWrapStyleWord(true);
      // Caret position 0 keeps the view at the start of long text.
      textAreaSummary.setCaretPosition(0);
      JTextArea textAreaDetail = new JTextArea(szDetail, 15, 60);

      textAreaDetail.setCaretPosition(0);

      paneScroll = new JScrollPane(textAreaDetail);
      // The detail area starts hidden and is shown only when the checkbox is selected.
      paneScroll.setVisible(false);

      // create and set the dynamic attributes
      jCBxDetail = new JCheckBox();
      // A missing label is reported to stderr and replaced with fixed English text, so the dialog
      // still opens.
      try {
         jCBxDetail.setText(FmtRes.locateResource("%NmShowDetails").getResource());
      } catch (MissingResourceException mrE) {
         // set a default and report the missing resource
         System.err.println(FmtMisc.formatExceptionText(mrE));
         jCBxDetail.setText("Show Details ?");
      }

      jBtnPrint = new JButton();
      jBtnPrint.setName("ButtonPrint");
      try {
         jBtnPrint.setText(FmtRes.locateResource("%NmPrint").getResource());
      } catch (MissingResourceException mrE) {
         // set a default and report the missing resource
         System.err.println(FmtMisc.formatExceptionText(mrE));
         jBtnPrint.setText("Print");
      }

      jBtnMail = new JButton();
      jBtnMail.setName("ButtonMail");
      try {
         jBtnMail.setText(FmtRes.locateResource("%NmMail").getResource());
      } catch (MissingResourceException mrE) {
         // set a default and report the missing resource
         System.err.println(FmtMisc.formatExceptionText(mrE));
         jBtnMail.setText("Mail");
      }



      // lay out the panel
      GroupLayout layout = new GroupLayout(this);
      layout.setAutoCreateContainerGaps(true);
      layout.setAutoCreateGaps(true);
      setLayout(layout);

      layout.setHorizontalGroup(
           layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(textAreaSummary)
              .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                 .addComponent(jCBxDetail)
                 .addGap(0,1,9999)
                 .addComponent(jBtnMail)
                 .addComponent(jBtnPrint))
              .addComponent(paneScroll));
      // From top to bottom: the summary, the checkbox and button row, then the detail pane.
      layout.setVerticalGroup(layout.createSequentialGroup()
                    .addComponent(textAreaSummary)
                    .addGroup(layout.createParallelGroup()
                       .addComponent(jCBxDetail, 
                            GroupLayout.Alignment.LEADING)
                       .addComponent(jBtnMail, 
                            GroupLayout.Alignment.TRAILING)
                       .addComponent(jBtnPrint, 
                            GroupLayout.Alignment.TRAILING))
                    .addComponent(paneScroll));

      // wire the dynamic elements to listen for actions generated
      jCBxDetail.addActionListener(this);
      jBtnPrint.addActionListener(this);
      jBtnMail.addActionListener(this);


      // make the panel visible
      setVisible(true);
   } // constructor

   /*-----------------------------------------------------------------*\
    *  Setters & Getters                                              *
   \*-----------------------------------------------------------------*/

   /**
    * Captures the associated JDialog. This is required to
    * dynamically resize the dialog as the data it presents
    * changes through the viewing session
    * @param oDialog As indicated
    */
   public void setDialog(JDialog oDialog) {
      this.oDialog = oDialog;
   }

   /**
    * If true, the summary and detail are combined for the
    * destination
    * @param bCombine As indicated
    */
   public void setCombine(boolean bCombine) {
      this.bCombine = bCombine;
   }

   /*-----------------------------------------------------------------*\
    *  Action methods                                                 *
   \*-----------------------------------------------------------------*/

   /**
    * Processes all events of interest to this screen class
    *
    * @param aEvent The action event to process and act upon
    */
   @Override
   public void actionPerformed(ActionEvent aEvent) {
      Object o = aEvent.getSource();
      if ((o instanceof JCheckBox)) {
         JCheckBox cB = (JCheckBox) o;
         if (o == jCBxDetail) {
            if (jCBxDetail.isSelected()) {
               paneScroll.setVisible(true);
            } else {
               paneScroll.setVisible(false);
            }
            // revalidate applies the visibility change, and pack then grows or shrinks the dialog
            // to fit it.
            revalidate();
               oDialog.pack();
         }
      }
      if ((o instanceof JButton)) {
         JButton btn = (JButton) o;
         if (o == jBtnPrint) {
            printMessage();
            return;
         }
         // Pressing Mail currently has no effect.
         if (o == jBtnMail) {
            // nyi
         }
      }
   }


/**
 * Prints the error message same way as it is displayed
 */
public void printMessage() {
JTextArea textArea = new JTextArea();
// The printout matches the view: summary only when details are hidden. Otherwise it prints the
// detail, or summary plus detail when bCombine is set, separated by two blank lines.
if (!jCBxDetail.isSelected()) {
    textArea.setText(szSummary);
} else {
    if (bCombine) {
       textArea.setText(szSummary + "\n\n\n" + szDetail);
    } else {
       textArea.setText(szDetail);
    }
}
// A 10-point font with wrapping at any character keeps long lines on the page.
textArea.setFont(textArea.getFont().deriveFont(10f));
textArea.setLineWrap(true);
textArea.setWrapStyleWord(false);

try {
    // print() shows the print dialog. Cancelling there returns false without throwing.
    textArea.print();
}
catch (PrinterException ptrE) {
    // A printer failure opens a separate fatal-exception dialog on top of this one.
    GUIGUI.showFatalException(ptrE);
}


}

} // public class GUISummaryDetail extends JPanel
