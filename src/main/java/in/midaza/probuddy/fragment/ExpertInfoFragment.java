/*
 * Shows one expert's details from a Contact passed in the fragment arguments under "expert". The
 * image is loaded from getFirstName with a placeholder. The name comes from getTitle, the degree
 * from getLastName and the speciality from getAddress. The description is built from getEmail.
 */
package in.midaza.probuddy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.CircularImageView;
import in.midaza.probuddy.model2.Contact;

public class ExpertInfoFragment extends Fragment {
    Contact expert;
    private TextView nameText,degreeText,specialityText,descriptionText;
    CircularImageView avatar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // With a null parent, the layout root's own layout params are not applied.
        View view = inflater.inflate(R.layout.personal_info,null);
        // This needs arguments carrying a Serializable Contact, and getArguments() must not be
        // null. A missing "expert" key leaves expert null, and the views then keep their layout
        // defaults.
        expert = (Contact) getArguments().getSerializable("expert");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameText = (TextView) view.findViewById(R.id.expert_name);
        degreeText = (TextView) view.findViewById(R.id.expert_degree);
        specialityText = (TextView)view.findViewById(R.id.expert_specility);
        descriptionText = (TextView)view.findViewById(R.id.expert_description);
        avatar = (CircularImageView) view.findViewById(R.id.expert_pic);
        if(expert != null) {
            Picasso.with(getActivity()).load(expert.getFirstName()).placeholder(R.drawable.avatar_placeholder).fit().into(avatar);
            nameText.setText(expert.getTitle());
            degreeText.setText(expert.getLastName());
            // A null address leaves the layout's default speciality text.
            if(expert.getAddress() != null) {
                specialityText.setText(expert.getAddress());
            }

            // The catch also covers a null email: the NullPointerException from replace leads to
            // the fallback text.
            try{
                // "-1" in the description stands for a line break
                String str = expert.getEmail().replace("-1", System.getProperty("line.separator"));
                // An email that is empty after the replacement also shows the fallback text.
                if(!TextUtils.isEmpty(str))
                    descriptionText.setText(str);
                else
                    descriptionText.setText("Description not available");
            } catch (Exception e) {
                e.printStackTrace();
                descriptionText.setText("Description not available");
            }

        }
    }
}
