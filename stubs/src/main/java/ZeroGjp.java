/* Stand-in for an InstallAnywhere GUI class (obfuscated name of one IA build): the step marks beside the list of steps. */
import javax.swing.JPanel;

public class ZeroGjp extends JPanel {
    public void c(boolean showMarks) {
        setVisible(showMarks);
    }
}
