/*
 * Dialog that lets the user pick one social source from a fixed list, with one row per entry
 * showing its name and icon. Row clicks go to a ChoiceClickListener built around this dialog.
 * Cancelling the dialog tells the registered callback it is done. The callback must be set with
 * setListener before a cancel for onDone to be delivered.
 */
package com.norvenia.photolab.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.SimpleAdapter;

import com.norvenia.photolab.social.SocialType;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialChooserDialog extends DialogFragment {
    public static final String TAG = AppUtils.getTag(SocialChooserDialog.class);

    /**
     * Rows appear on screen in the order of this array.
     */
    static final SocialType[] SOCIAL_TYPES = new SocialType[]{SocialType.FACEBOOK,  SocialType.INSTAGRAM, SocialType.VK};

    /**
     * Set only through setListener; it stays null if no callback was registered, which onCancel
     * checks.
     */
    SocialChoiceCallback listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_social);

        List<Map<String, Object>> data = new ArrayList<>(SOCIAL_TYPES.length);
        for (SocialType sourceType : SOCIAL_TYPES) {
            Map<String, Object> map = new HashMap<>();
            // These keys must match the from array below, so SimpleAdapter binds NAME to the title
            // view and ICON, a drawable resource id, to the icon view.
            map.put("NAME", getString(sourceType.getNameResId()));
            map.put("ICON", sourceType.getIconResId());
            data.add(map);
        }

        String[] from = {"NAME", "ICON"};
        int[] to = {R.id.title, R.id.icon};

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.social_chooser_list_item, from, to);

        final DialogInterface.OnClickListener listener = new ChoiceClickListener(this);
        // A checked index of -1 starts the list with no row checked.
        builder.setSingleChoiceItems(adapter, -1, listener);

        final AlertDialog dialog = builder.create();
        // Touching outside the dialog cancels it, which reaches onCancel and so the callback's
        // onDone.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setListener(SocialChoiceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
            listener.onDone();
        }
    }
}
