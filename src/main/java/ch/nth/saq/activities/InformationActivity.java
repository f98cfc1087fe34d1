/*
 * Fills one layout with a title and text chosen by the launching intent.
 */
package ch.nth.saq.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import ch.nth.saq.R;

/**
 * Shows the instructions or the impressum, as the "request" extra names them.
 */
public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Only the exact value "impressum" selects the impressum; a missing extra (null) or any
        // other value falls back to the instructions, since equals is called on the literal.
        boolean impressum = "impressum".equals(getIntent().getStringExtra("request"));
        ((TextView) findViewById(R.id.information_title))
                .setText(impressum ? R.string.impressum_title : R.string.instructions_title);
        ((TextView) findViewById(R.id.information_text))
                .setText(impressum ? R.string.impressum_text : R.string.instructions_text);
    }
}
