/*
 * Activity whose creation only calls the base class; it sets no layout or views.
 */
package in.midaza.probuddy.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivitiesProjectBooster extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
