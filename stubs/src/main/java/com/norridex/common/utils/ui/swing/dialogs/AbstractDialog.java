// Stand-in for the maker's helper library: a dialog that ends with a command ("cmd.ok",
// "cmd.cancel" or another) and asks the subclass whether it may close.
package com.norridex.common.utils.ui.swing.dialogs;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public abstract class AbstractDialog extends JDialog {

    protected final Action EXECUTE_ENTER_ACTION = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            dialogDone("cmd.ok");
        }
    };

    protected final Action EXECUTE_ESCAPE_ACTION = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            dialogDone("cmd.cancel");
        }
    };

    private boolean doneWithOk = false;

    public AbstractDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public void dialogDone(ActionEvent e) {
        dialogDone(e.getActionCommand());
    }

    /** Runs the command's process method and closes the dialog when that returns true. */
    public void dialogDone(String cmd) {
        boolean close;
        if ("cmd.ok".equals(cmd)) {
            close = processOk();
            doneWithOk = close;
        } else if ("cmd.cancel".equals(cmd)) {
            close = processCancel();
        } else {
            close = processOther(cmd);
        }
        if (close) {
            setVisible(false);
            dispose();
        }
    }

    protected boolean processOk() {
        return true;
    }

    protected boolean processCancel() {
        return true;
    }

    protected boolean processOther(String cmd) {
        return true;
    }

    public boolean isDoneWithOk() {
        return doneWithOk;
    }

    /** Escape cancels the dialog. */
    public void installDefaultClosingActions() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cmd.cancel");
        getRootPane().getActionMap().put("cmd.cancel", EXECUTE_ESCAPE_ACTION);
    }

    public void showDialogAndKeepMinimumSize() {
        showDialogAndKeepMinimumSize(null);
    }

    /** Packs, keeps the packed size (or the given one) as the minimum, centres and shows. */
    public void showDialogAndKeepMinimumSize(Dimension minimum) {
        pack();
        setMinimumSize(minimum != null ? minimum : getSize());
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
