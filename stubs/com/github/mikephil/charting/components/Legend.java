// Stand-in for MPAndroidChart 3.0.x (not served by any registry): the chart's built-in legend; keeps whether it is enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
