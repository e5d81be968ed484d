/* Stand-in for an InstallAnywhere GUI class (obfuscated name of one IA build); the installer window of iahost.IAHost is made of it. */
import javax.swing.JPanel;

public class ZeroGjr extends JPanel {
}
