/*
 * Shows the recent list kept by AccountManager in a vertical RecyclerView with dividers, under a
 * hint giving the plan's monthly and remaining duration. Both the hint and the list are read when
 * the view is created, and read again each time onHiddenChanged reports that the fragment is
 * shown.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.AccountManager;
import com.as.outsource.cosco.remotemonitor.R;
import com.as.outsource.cosco.remotemonitor.RecentAdapter;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;

import java.util.ArrayList;

public class RecentFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView tipsText;
    private TextView durationHint;
    private RecyclerView recyclerView;

    private AccountManager session = AccountManager.getInstance(getActivity());
    private RecentAdapter adapter;

    public static RecentFragment newInstance() {
        RecentFragment fragment = new RecentFragment();

        return fragment;
    }

    public RecentFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tipsText = (TextView) view.findViewById(R.id.text_tips);

        durationHint = (TextView) view.findViewById(R.id.duration_hint);
        // Set once here; onHiddenChanged refreshes it afterwards.
        updateHintText();

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        ArrayList<RecentModel> recents = session.getRecentList();
        adapter = new RecentAdapter(recents);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Formats R.string.remaining_hint with two arguments. For a plan that isn't monthly, both get
     * the same fixed text. Otherwise they are the monthly and remaining durations with " s"
     * appended, so 3600 and 1200 become "3600 s" and "1200 s". The local tipsText shadows the
     * field of the same name.
     */
    private void updateHintText() {
        String tipsText = getResources().getString(R.string.remaining_hint);

        String hintSpanned;

        if (!session.isMonthlyPlan())
            hintSpanned = String.format(tipsText, "无限制", "无限制");
        else
            hintSpanned = String.format(tipsText, session.getMonthDuration() + " s", session.getRemainingDuration() + " s");

        durationHint.setText(hintSpanned);
    }

    /**
     * Runs only when the hidden state changes through the FragmentManager, not on first display.
     * The first display relies on onCreateView instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateHintText();

            ArrayList<RecentModel> recents = session.getRecentList();
            // Hands the freshly read list to the existing adapter instead of building a new one.
            adapter.setRecents(recents);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
