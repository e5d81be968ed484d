/*
 * Restyles the installer window by walking its Swing component tree from the frame through each
 * JRootPane, JLayeredPane and JPanel down to every ZeroGjr container. Inside each ZeroGjr it gives
 * JLabels black-on-white colours and padding, removes ZeroGjs children, widens the grid-bag insets
 * of ZeroGji children and calls c(false) on ZeroGjp children. Only the direct children at each
 * level are checked, so a ZeroGjr nested any deeper is left unchanged. The frame comes from the
 * GUIAccess service supplied through the proxy.
 */
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.EmptyBorder;

public class SybaseLookandFeelPanel extends CustomCodePanel {

   /**{@inheritDoc}*/
   public boolean setupUI(CustomCodePanelProxy proxy) {
       GUIAccess guiAccess = (GUIAccess) proxy.getService(GUIAccess.class);
        // Get the frame and manipulate the contents
        Frame installWindow = guiAccess.getFrame();
        Component[] frameccl = installWindow.getComponents();
        for (int i = 0; i < frameccl.length; ++i) {
            if (frameccl[i] instanceof JRootPane){
              Component[] rootpccl = ((JRootPane)frameccl[i]).getComponents();

              for (int j = 0; j < rootpccl.length; ++j) {
                  if (rootpccl[j] instanceof JLayeredPane) {
                     Component[] lpccl = ((JLayeredPane)rootpccl[j]).getComponents();
                     for (int k = 0; k < lpccl.length; ++k) {
                         if (lpccl[k] instanceof JPanel) {
                             Component[] pccl =((JPanel)lpccl[k]).getComponents();
                             for (int l = 0; l < pccl.length; ++l) {
                                 if (pccl[l] instanceof ZeroGjr){
                                    // The cast throws ClassCastException if a ZeroGjr uses a
                                    // layout other than GridBagLayout; the exception is not caught
                                    // here.
                                    GridBagLayout gbagcpl = (GridBagLayout)((ZeroGjr)pccl[l]).getLayout();
                                    Component[] ccl = ((ZeroGjr)pccl[l]).getComponents();
                                    GridBagConstraints gbcons = null;
                                    for (int m = 0;m < ccl.length; ++m) {
                                        if (ccl[m] instanceof JLabel) {
                                          JLabel label = (JLabel) ccl[m];
                                          label.setBackground(Color.BLACK);
                                          label.setForeground(Color.WHITE);
                                          // EmptyBorder takes top, left, bottom, right, so this
                                          // adds 75 pixels above the text and 70 to its right.
                                          label.setBorder(new EmptyBorder(75,0,0,70));
                                        }
                                        // One child may match several of these checks, so each
                                        // test is a separate if rather than an else-if chain.
                                        if (ccl[m] instanceof ZeroGjs) {
                                           ((ZeroGjr)pccl[l]).remove(ccl[m]);
                                        }
                                        if (ccl[m] instanceof ZeroGji) {
                                           // GridBagLayout.getConstraints returns a copy, so the
                                           // changed insets only take effect once setConstraints
                                           // stores them back.
                                           gbcons = gbagcpl.getConstraints(ccl[m]);
                                           gbcons.insets = new Insets(10,5,15,5);
                                           gbagcpl.setConstraints(ccl[m], gbcons);
                                        }
                                        if (ccl[m] instanceof ZeroGjp) {
                                           ((ZeroGjp)ccl[m]).c(false); 
                                        }
                                        
                                    }
                                 }
                             }
                         }
                     }
                  }
              }
            }
        }
        // False is returned on every path, whatever was found or changed.
        return false;
   }
}
