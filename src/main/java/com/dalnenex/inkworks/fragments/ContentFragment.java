/*
 * Every helper forwards straight to mListener. mListener is the hosting context, cast in onAttach
 * and cleared in onDetach. The helpers must therefore be called only between onAttach and
 * onDetach, because mListener is null outside that window.
 */
package com.dalnenex.inkworks.fragments;

import android.content.Context;

import com.dalnenex.inkworks.ui.base.fragment.BaseFragment;

/**
 * Base of the fragments shown in MainActivity's content frame: they set the toolbar's title,
 * colour and buttons and ask the activity to navigate, through the listener taken from the
 * activity when the fragment attaches.
 */
public class ContentFragment extends BaseFragment {

    /**
     * Only stored; setTitle does not reach the listener, unlike onSetTitle, which passes the title
     * on at once.
     */
    protected String mTitle;
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onRequestNavigate(String tag, Object... atts);

        void setVisibleButtons(String fragmentTag, String processingColour);

        void onSetColour(int resource);

        void onSetTitle(String s, ContentFragment contentFragment, int resource);

        void setSaveLocked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach if the host doesn't implement
        // OnFragmentInteractionListener, so every host activity must implement it.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setColour(int colour) {
        mListener.onSetColour(colour);
    }

    public void setVisibleButtons(String fragmentTag) {
        // With no processing colour given, null is passed on to the listener.
        setVisibleButtons(fragmentTag, null);
    }

    public void setVisibleButtons(String fragmentTag, String processingColour) {
        mListener.setVisibleButtons(fragmentTag, processingColour);
    }

    public void setSaveLock() {
        mListener.setSaveLocked();
    }

    public void onSetTitle(String title, ContentFragment contentFragment, int resource) {
        mListener.onSetTitle(title, contentFragment, resource);
    }

    public void onRequestNavigate(String tag, Object... atts) {
        // atts is passed on as the same array, so the listener sees exactly the arguments given
        // here.
        mListener.onRequestNavigate(tag, atts);
    }
}
