/*
 * Builds the contact-select screen's binding, which looks up its views once so callers reach them
 * through final fields instead of calling findViewById again. inflate builds the view tree with no
 * parent and passes it to bind, which only wraps it. The caller must still attach getRoot()
 * somewhere, for example with setContentView. Each field holds whatever findViewById returned
 * during construction, so an id missing from the layout leaves that field null.
 */
package com.eldara.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.eldara.im.chat.R;

/** Hand-written binding of activity_contact_select. */
public final class ActivityContactSelectBinding implements ViewBinding {

    private final View rootView;
    public final View areaSelectRv;
    public final RecyclerView rvSelected;
    public final RecyclerView recList;
    public final RecyclerView recListSearch;
    public final EditText contactSearchEdt;

    private ActivityContactSelectBinding(View rootView) {
        this.rootView = rootView;
        areaSelectRv = rootView.findViewById(R.id.area_select_rv);
        rvSelected = rootView.findViewById(R.id.rv_selected);
        recList = rootView.findViewById(R.id.rec_list);
        recListSearch = rootView.findViewById(R.id.rec_list_search);
        contactSearchEdt = rootView.findViewById(R.id.contact_search_edt);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityContactSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent with attachToRoot false returns the layout's own root, not yet in
        // any hierarchy.
        return bind(inflater.inflate(R.layout.activity_contact_select, null, false));
    }

    @NonNull
    public static ActivityContactSelectBinding bind(@NonNull View rootView) {
        return new ActivityContactSelectBinding(rootView);
    }
}
