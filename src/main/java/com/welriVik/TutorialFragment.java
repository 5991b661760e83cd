/*
 * One tutorial page whose layout resource id arrives in the fragment arguments. newInstance stores
 * it, onCreate reads it back and onCreateView inflates it, adding colored words and inline icons
 * to the text when the layout is tutorial_page_2. onAttach requires the host activity to implement
 * OnFragmentInteractionListener, and onDetach drops the reference.
 */
package com.welriVik;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TutorialFragment extends Fragment  {

    private static final String VIEW_PARAM = "VIEW_PARAM";

    private int mViewResource;

    private OnFragmentInteractionListener mListener;

    /**
     * Passing the id through arguments rather than a field lets it survive when the framework
     * re-creates the fragment through the empty constructor.
     */
    public static TutorialFragment newInstance(int viewResource) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_PARAM, viewResource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public TutorialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mViewResource stays 0, so instances should come from newInstance.
        if (getArguments() != null) {
            mViewResource = getArguments().getInt(VIEW_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View new_view = inflater.inflate(mViewResource, container, false);
        setDynamicText(new_view);
        return new_view;
    }

    private void setDynamicText(View view){
        // Dynamic icons and colors in tutorial text
        if (mViewResource == R.layout.tutorial_page_2) {
            String text_1 = "You can join Virtual Auctions to \n" +"  play for Tokens  ";
            String text_2 = "Or you can buy more iBidCredits  \n" +" and play for real prizes. ";
            String text_3 = "Or convert Tokens  \n" +"to iBidCredits ";
            ImageSpan token_img = new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_tokens_30);
            ImageSpan credits_img = new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_credits_30);
            Spannable span= new SpannableString(text_1);
            Spannable span1= new SpannableString(text_2);
            Spannable span2= new SpannableString(text_3);
            // Offsets index the strings above: text_1 has "Tokens" at 45 to 50 and a space at 51
            // that the token icon replaces.
            span.setSpan(new ForegroundColorSpan(Color.argb(255, 51, 176, 204)), 45, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(token_img, 51, 52, 0);
            // In text_2, indices 19 to 31 cover "iBidCredits" with the space before and after it,
            // and the credits icon replaces the second trailing space at 32.
            span1.setSpan(new ForegroundColorSpan(Color.argb(255, 204, 51, 51)), 19, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span1.setSpan(credits_img, 32, 33, 0);
            // In text_3 "Tokens" is 11 to 16, the token icon covers the space and line break at 18
            // and 19, "iBidCredits" is 23 to 33 and the credits icon takes the final space at 34;
            // editing any string shifts these offsets, and one past a string's end makes setSpan
            // throw.
            span2.setSpan(new ForegroundColorSpan(Color.argb(255, 51, 176, 204)), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span2.setSpan(token_img, 18,20,0);
            span2.setSpan(new ForegroundColorSpan(Color.argb(255, 204, 51, 51)), 23, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span2.setSpan(credits_img, 34, 35, 0);
            ((TextView)view.findViewById(R.id.tutorial_text_1)).setText(span);
            ((TextView)view.findViewById(R.id.tutorial_text_2)).setText(span1);
            ((TextView)view.findViewById(R.id.tutorial_text_3)).setText(span2);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for an activity without the interface; it is rethrown with a message
            // naming that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

}
