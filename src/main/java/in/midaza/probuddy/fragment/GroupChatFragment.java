/*
 * Inflates the group chat screen and, once the view exists, reads groupId from the userDetails
 * preferences into a field; the value is -1 when none is stored.
 */
package in.midaza.probuddy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.midaza.probuddy.R;

public class GroupChatFragment extends Fragment {
    SharedPreferences prefs;
    long groupId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_chat_screen, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);
    }

}
