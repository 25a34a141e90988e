/*
 * Shows one ECampusRequest, read from the launching Intent, on a detail screen with an up button.
 * onCreate inflates the layout and caches the views. onStart then reads the "eCampusRequest"
 * serializable extra and fills those views, so the views must be found before onStart runs. The
 * title joins a string resource with the request number. The name is tinted by motionTypeId, and
 * typeId picks an icon through getIconId. Pressing the home button closes the activity.
 */
package com.e.ncfuadmission.ui.statements;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.ECampusRequest;

public class RequestDetailActivity extends AppCompatActivity {
    public static final String TAG = "RequestDetailActivity";

    private TextView name_TextView;
    private TextView number_TextView;
    private TextView date_create_TextView;
    private TextView date_TextView;
    private TextView typeName_TextView;
    private TextView description_TextView;
    private ImageView type_ImageView;
    private String title;
    private ECampusRequest eCampusRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);

        // Requires a theme that supplies an action bar; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name_TextView = findViewById(R.id.request_detail_name_TextView);
        number_TextView = findViewById(R.id.request_detail_number_textView);
        date_create_TextView = findViewById(R.id.request_detail_date_create_TextView);
        date_TextView = findViewById(R.id.request_detail_date_TextView);
        typeName_TextView = findViewById(R.id.request_detail_type_name_textView);
        description_TextView = findViewById(R.id.request_detail_description_TextView);
        type_ImageView = findViewById(R.id.request_detail_type_ImageButton);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extra is read on every start, so returning to the activity refills the views from
        // the same Intent. With no extras, the field keeps whatever it held before.
        if (getIntent().getExtras() != null)
            eCampusRequest = (ECampusRequest) getIntent().getSerializableExtra("eCampusRequest");

        if (eCampusRequest != null) {
            setTitle(getString(R.string.label_request_number) + " - " + eCampusRequest.number);
            name_TextView.setText(eCampusRequest.name);
            number_TextView.setText(eCampusRequest.number);
            date_create_TextView.setText(eCampusRequest.getDateCreate());
            date_TextView.setText(eCampusRequest.getDate());
            typeName_TextView.setText(eCampusRequest.typeName);
            description_TextView.setText(eCampusRequest.description);

            // Only motionTypeId 4 (green) and 3 (red) change the name color; any other value
            // leaves the color from the layout.
            if (eCampusRequest.motionTypeId == 4)
                name_TextView.setTextColor(getResources().getColor(R.color.green, getTheme()));
            else if (eCampusRequest.motionTypeId == 3)
                name_TextView.setTextColor(getResources().getColor(R.color.red, getTheme()));

            int iconResourceId = getIconId(eCampusRequest.typeId);
            // Clearing first means a type with no icon shows no image instead of an earlier one.
            type_ImageView.setImageDrawable(null);
            // getIconId returns 0 for unmapped types, for example typeId 11, so no drawable lookup
            // happens and the image stays empty.
            if (iconResourceId > 0) {
                // A failed drawable lookup leaves the image cleared.
                try {
                    type_ImageView.setImageDrawable(getResources().getDrawable(iconResourceId, getTheme()));
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selected = item.getItemId();
        switch (selected) {
            // The up arrow finishes the activity. Other items fall through to return false so the
            // system can handle them.
            case android.R.id.home:
                finish();
                return (true);
        }

        return (false);
    }

    /**
     * Maps request type ids to drawable ids. Types 1, 9 and 10 share request_icon_8, types 2
     * through 8 each get their own icon, and any other id leaves res at 0.
     */
    private int getIconId(Integer requestTypeId) {
        int res = 0;

        switch (requestTypeId) {
            case 1:
            case 9:
            case 10:
                res = R.drawable.request_icon_8;
                break;
            case 2:
                res = R.drawable.request_icon_9;
                break;
            case 3:
                res = R.drawable.request_icon_6;
                break;
            case 4:
                res = R.drawable.request_icon_4;
                break;
            case 5:
                res = R.drawable.request_icon_1;
                break;
            case 6:
                res = R.drawable.request_icon_7;
                break;
            case 7:
                res = R.drawable.request_icon_5;
                break;
            case 8:
                res = R.drawable.request_icon_2;
                break;
        }

        return res;
    }

    /**
     * No menu items are inflated; returning true only keeps the options menu enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
