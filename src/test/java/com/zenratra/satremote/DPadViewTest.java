/*
 * The D-pad's touch areas: the centre disc, the four sides by the larger of |dx| and |dy|, and
 * touches that send nothing.
 */
package com.zenratra.satremote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DPadViewTest {

    @Test
    public void touchAreas() {
        DPadView pad = new DPadView(RuntimeEnvironment.getApplication());
        pad.layout(0, 0, 200, 200);
        // Pressed with no listener set: nothing is sent, nothing breaks.
        Screen.touch(pad, 100, 100);
        final List<Integer> got = new ArrayList<Integer>();
        pad.setListener(new DPadView.Listener() { public void onKey(int code) { got.add(code); } });
        float[][] at = {
            {100, 100}, {100, 63}, {100, 61},      // centre disc (radius 38), then up just outside it
            {161, 160}, {160, 161},                // beside the diagonal: right, then down
            {40, 99}, {99, 199},                   // left, down at the rim
            {10, 10}, {200, 100.5f},               // a corner outside the circle, just past the rim
        };
        for (float[] xy : at) Screen.touch(pad, xy[0], xy[1]);
        assertEquals(Arrays.asList(Keys.OK, Keys.OK, Keys.UP, Keys.RIGHT, Keys.DOWN, Keys.LEFT, Keys.DOWN), got);
    }
}
