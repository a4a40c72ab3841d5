// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. setARGBColor hands the
// colour, alpha included, on to the emulator's AWT graphics, so the fills that follow blend.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setARGBColor(int argb) {
        if (graphics instanceof J2SEDisplayGraphics) {
            ((J2SEDisplayGraphics) graphics).getGraphics().setColor(new java.awt.Color(argb, true));
        } else {
            graphics.setColor(argb & 0xffffff);
        }
    }
}
