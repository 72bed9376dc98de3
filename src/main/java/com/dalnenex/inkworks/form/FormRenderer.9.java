package com.dalnenex.inkworks.form;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class FormRenderer extends AsyncTask< Boolean, Object, Boolean > {

    private FragmentActivity mContext;
    private List< Calculation_Field > calculationFieldList;

    private HashMap< DynamicPanel, List< RelativeLayout > > mRepeatingPanelsLayouts = new HashMap<>();
    private HashMap< DynamicPanel, List< HashMap< ElementDescriptor, View > > > mRepeatingFields = new HashMap<>();
    private HashMap< DynamicPanel, LinearLayout > mRepeatingPanels = new HashMap<>();
    private HashMap< DynamicPanel, List< List< ElementDescriptor > > > mRepeatingDescriptors = new HashMap<>();
    private HashMap< DynamicPanel, List< HashMap< String, SpecialISOManager > > > mRepeatingISOManagers = new HashMap<>();
    private HashMap< DynamicPanel, List< HashMap< String, RadioGroupManager > > > mRepeatingRadioManagers = new HashMap<>();
    private HashMap< DynamicPanel, RelativeLayout > mPanelLayouts = new HashMap<>();
    private HashMap< DynamicPanel, List< CustomImageButton > > mDynamicPlusButtons = new HashMap<>();
    private HashMap< DynamicPanel, List< CustomImageButton > > mDynamicMinusButtons = new HashMap<>();

    private Integer mRepeatingPanelId = 0;
    private HashMap< DynamicPanel, List< Integer > > mRepeatingPanelIds = new HashMap<>();

    //Space left for adding further repeating panel instances
    private int mFreeSpace = 0;

    /**
     * Adds instance number panelIndex of a repeating panel. For each panel, every per-instance
     * list (ids, row layouts, descriptors, radio and ISO managers, plus and minus buttons, and
     * mRepeatingFields when present) is kept in step, so index i means the same instance in all of
     * them. removeRepeatingPanel depends on that order.
     */
    private boolean handleRepeatingPanel( final FragmentActivity context, final DynamicPanel panel,
                                          final Random rnd, final LinearLayout panelledView, final RelativeLayout parentPanel,
                                          int panelLeft, int panelTop, final int panelIndex ) {

        mContext = context;
        LinearLayout repeatingLayout = mRepeatingPanels.get( panel );
        //Start of repeating structure
        RelativeLayout repeatingRow;

        if ( !mRepeatingPanelIds.containsKey( panel ) )
            mRepeatingPanelIds.put( panel, new ArrayList<Integer>() );

        //Adding or retrieving RelativeLayout that holds the panel's content
        if ( mRepeatingPanelsLayouts.get( panel ).size() - 1 < panelIndex ) {
            repeatingRow = new RelativeLayout( context );
            LinearLayout.LayoutParams paramas = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, panel.getRectArea().height() );
            repeatingRow.setLayoutParams( paramas );

            int fillColor = panel.getFillColorInt();
            if ( fillColor != Color.WHITE )
                repeatingRow.setBackgroundColor( fillColor );

            repeatingLayout.addView( repeatingRow );

            // Each added row uses one panel height of the free space. removeRepeatingPanel gives
            // it back, and handleRepeatingButtons enables plus only while at least one more height
            // fits.
            mFreeSpace -= panel.getRectArea().height();
        } else {
            repeatingRow = mRepeatingPanelsLayouts.get( panel ).get( panelIndex );
        }

        //Saving reference to the newly created Relative Layout
        if ( mRepeatingPanelsLayouts.get( panel ).size() - 1 < panelIndex )
            mRepeatingPanelsLayouts.get( panel ).add( repeatingRow );

        //Creating a list of descriptors
        if ( !mRepeatingDescriptors.containsKey( panel ) )
            mRepeatingDescriptors.put( panel, new ArrayList<List<ElementDescriptor>>() );
        if ( mRepeatingDescriptors.get( panel ).size() - 1 < panelIndex )
            mRepeatingDescriptors.get( panel ).add( new ArrayList<ElementDescriptor>() );

        final int finalPanelLeft = panel.getRectArea().left;
        int finalPanelTop = panel.getRectArea().top;

        //Adding a new instance
        mRepeatingPanelIds.get( panel ).add( mRepeatingPanelId );

        if ( !mRepeatingRadioManagers.containsKey( panel ) )
            mRepeatingRadioManagers.put( panel, new ArrayList<HashMap<String, RadioGroupManager>>() );
        // Grows by the instance count rather than by panelIndex, so each added instance gets
        // exactly one manager map, in step with mRepeatingPanelIds.
        if ( mRepeatingRadioManagers.get( panel ).size() < mRepeatingPanelIds.get( panel ).size() )
            mRepeatingRadioManagers.get( panel ).add( new HashMap<String, RadioGroupManager>() );

        if ( !mRepeatingISOManagers.containsKey( panel ) )
            mRepeatingISOManagers.put( panel, new ArrayList<HashMap<String, SpecialISOManager>>() );
        if ( mRepeatingISOManagers.get( panel ).size() < mRepeatingPanelIds.get( panel ).size() )
            mRepeatingISOManagers.get( panel ).add( new HashMap<String, SpecialISOManager>() );

        // The id is unique and never reused, unlike the index, which shifts when earlier instances
        // are removed. The minus listener captures this id so it can find the instance's current
        // position later.
        final int panelId = mRepeatingPanelId++;

        //Adding content
        processElementContainerContent( context, panel, repeatingRow, finalPanelLeft,
                finalPanelTop, rnd, panel, panelIndex );

        //Buttons
        CustomImageButton plusButton = new CustomImageButton( context );
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams( (int)( 25 * InkworksService.getInstance().getMultiplier() ),
                (int)( 25 * InkworksService.getInstance().getMultiplier() ) );
        params2.addRule( RelativeLayout.ALIGN_TOP );
        plusButton.setBackground( context.getResources().getDrawable( R.drawable.plus_icon_02 ) );
        // The margin is relative to the row, which starts at the panel's left edge. This puts the
        // plus button flush with the panel's right edge. For example, right 500, left 100 and
        // multiplier 2 give 500 - 100 - 50 = 350.
        params2.setMargins( panel.getRectArea().right - finalPanelLeft - (int)(25 * InkworksService.getInstance().getMultiplier()), 0, 0, 0 );
        plusButton.setLayoutParams( params2 );
        plusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current row count as panelIndex always appends the new instance
                // after the last one.
                boolean recalculate = handleRepeatingPanel( context, panel, rnd, panelledView,
                        parentPanel, finalPanelLeft, panel.getRectArea().top,
                        mRepeatingPanelsLayouts.get( panel ).size() );

                handleRepeatingButtons();

                if ( recalculate )
                    runInitialCalculations();
            }
        });
        if ( !mDynamicPlusButtons.containsKey( panel ) )
            mDynamicPlusButtons.put( panel, new ArrayList<CustomImageButton>() );

        if ( !mDynamicMinusButtons.containsKey( panel ) )
            mDynamicMinusButtons.put( panel, new ArrayList<CustomImageButton>() );

        mDynamicPlusButtons.get( panel ).add( plusButton );
        CustomImageButton minusButton = new CustomImageButton( context );
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams( (int)( 25 * InkworksService.getInstance().getMultiplier() ),
                (int)( 25 * InkworksService.getInstance().getMultiplier() ) );
        params3.addRule( RelativeLayout.ALIGN_TOP );
        minusButton.setBackground( context.getResources().getDrawable( R.drawable.minus_icon_01 ) );
        // The minus button sits further left of the right edge than plus, at 75 scaled units in,
        // so the two 25-unit buttons don't overlap.
        params3.setMargins( panel.getRectArea().right - finalPanelLeft - (int)(75 * InkworksService.getInstance().getMultiplier()), 0, 0, 0 );
        minusButton.setLayoutParams( params3 );
        // Starts disabled. handleRepeatingButtons enables every minus button once the panel has
        // more than one instance, so the last instance can't be removed.
        minusButton.setEnabled( false );
        minusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeRepeatingPanel( panel, panelId );
                handleRepeatingButtons();
            }
        });
        mDynamicMinusButtons.get( panel ).add( minusButton );

        repeatingRow.addView( plusButton );
        repeatingRow.addView( minusButton );

        return false;
    }

    private void removeRepeatingPanel( DynamicPanel panel, int panelId ) {

        // Converts the stable id into the instance's current position. An id that is no longer
        // present is ignored.
        int panelIndex = mRepeatingPanelIds.get( panel ).indexOf( panelId );

        if ( panelIndex == - 1 )
            return;

        mRepeatingPanelIds.get( panel ).remove( panelIndex );
        mRepeatingPanelsLayouts.get( panel ).remove( panelIndex );
        // The child index in the repeating LinearLayout matches the list index, because rows are
        // only ever appended or removed at the same position.
        mRepeatingPanels.get( panel ).removeViewAt( panelIndex );
        mRepeatingDescriptors.get( panel ).remove( panelIndex );
        mRepeatingRadioManagers.get( panel ).remove( panelIndex );
        List< HashMap< ElementDescriptor, View > > viewsList = mRepeatingFields.get( panel );
        if ( viewsList != null )
            viewsList.remove( panelIndex );
        mDynamicMinusButtons.get( panel ).remove( panelIndex );
        mDynamicPlusButtons.get( panel ).remove( panelIndex );

        int newPanelsCount = mRepeatingDescriptors.get( panel ).size();

        //Fixing all elements after
        for ( int i = 0; i < newPanelsCount; i++ ) {

            for ( ElementDescriptor descriptor : mRepeatingDescriptors.get( panel ).get( i ) ) {

                descriptor.setRepeatingIndex( i );
            }

            for ( String fieldName : mRepeatingRadioManagers.get( panel ).get( i ).keySet() ) {

                for ( CustomRadioButton radio : mRepeatingRadioManagers.get( panel ).get( i ).get( fieldName ).getRadios() ) {

                    ( (TagInfo) radio.getTag() ).getFieldDescriptor().setRepeatingIndex( i );
                }
            }
        }

        // The removed descriptors are gone, so the first remaining instance supplies the field ids
        // and names. This relies on every instance having the same fields. There is always one
        // left, because minus is disabled while only one instance exists.
        List< ElementDescriptor > removedElements = mRepeatingDescriptors.get( panel ).get( 0 );
        for ( Calculation_Field calc: calculationFieldList ) {

            if ( calc.getRepeatingPanel() != null ) {
                HashMap< Integer, Calculation_Instance > calcInstances = calc.getCalculation_fieldInstancHashmap();

                String fieldId = calc.getCalcFieldDescriptor().getFieldId();
                for ( ElementDescriptor descriptor: removedElements ) {

                    if ( descriptor.getFieldId().equals( fieldId ) ) {

                        // Calculation instances are keyed by the instance position, so the removed
                        // position's entry is dropped.
                        calcInstances.remove( panelIndex );
                        break;
                    }
                }
            }
        }

        //Removing dependencies
        for ( ElementDescriptor descriptor: removedElements ) {

            // Passes an empty dependency with false for the removed position, so calculations stop
            // depending on it.
            addRepeatingDependencyToCalculation( descriptor.getFieldName(), panelIndex,
                    new Calculation_DependencyView(), false );
        }

        mFreeSpace += panel.getRectArea().height();
    }

    private void addToPanelledView( View v, LinearLayout panelledView ) {

        addToPanelledView( v, panelledView, false );
    }

    //Places view in the panel
    private void addToPanelledView( View v, LinearLayout panelledView, boolean repeating ) {

        int childrenCount = panelledView.getChildCount();
        int currentMargin = 0;
        for ( int i = 0; i < childrenCount; ++i ) {

            RelativeLayout layout = (RelativeLayout)panelledView.getChildAt( i );
            int nextMargin = currentMargin;
            // A row whose first child is a LinearLayout holds a repeating panel. It counts as one
            // panel height here, whatever number of instances it shows.
            if ( layout.getChildAt( 0 ) != null && layout.getChildAt( 0 ).getClass().equals( LinearLayout.class ) ) {

                for ( DynamicPanel panel: mRepeatingPanels.keySet() ) {

                    LinearLayout repeatingPanelLayout = mRepeatingPanels.get( panel );
                    if ( repeatingPanelLayout == (LinearLayout)layout.getChildAt( 0 ) ) {

                        nextMargin += panel.getRectArea().height();
                        break;
                    }
                }
            } else {

                nextMargin += layout.getLayoutParams().height;
            }

            //Checking where the element should be placed
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)v.getLayoutParams();
            if ( param == null )
                param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT );

            // Converts the page-absolute top into a margin relative to the chosen row. For
            // example, with rows 100 and 50 high and a top of 120, v goes into the second row with
            // a margin of 20. Repeating content is already positioned relative to its row, so it
            // is left as is.
            if ( param.topMargin < nextMargin ) {

                if ( !repeating )
                    param.setMargins( param.leftMargin, param.topMargin - currentMargin, param.rightMargin,
                            param.bottomMargin );

                layout.addView( v );
                break;
            }

            currentMargin = nextMargin;
        }
    }

    private void handleRepeatingButtons() {

        for ( DynamicPanel panel : mDynamicMinusButtons.keySet() ) {

            // True means minus is usable: only when more than one instance exists.
            boolean disable = ( mDynamicMinusButtons.get( panel ).size() > 1 ) ? true : false;

            for ( CustomImageButton button : mDynamicMinusButtons.get( panel ) ) {

                if ( disable ) {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.minus_icon_02 ) );
                    button.setEnabled( true );
                } else {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.minus_icon_01 ) );
                    button.setEnabled( false );
                }
            }

            boolean enable = mFreeSpace >= panel.getRectArea().height() ? true : false;
            for ( CustomImageButton button : mDynamicPlusButtons.get( panel ) ) {

                if ( enable ) {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.plus_icon_02 ) );
                    button.setEnabled( true );
                } else {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.plus_icon_01 ) );
                    button.setEnabled( false );
                }
            }
        }
    }

    /**
     * Splits the page into horizontal bands: a leading band up to the first dynamic panel, one
     * band per dynamic panel in top order, filler bands for the gaps, and a bottom filler up to
     * the page height. Returns null when the page has no panel that moves fields below and no
     * repeating panel.
     */
    private LinearLayout getFormLayout( Context context, PageDescriptor pageDescriptor ) {
        LinearLayout absoluteLayout = new LinearLayout(
                context );

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int)pageDescriptor.getPageWidth(), ViewGroup.LayoutParams.WRAP_CONTENT );
        absoluteLayout.setOrientation( LinearLayout.VERTICAL );
        absoluteLayout.setLayoutParams( params );

        //Creating a list of all repeating panels
        int currentHeight = 0;

        // A TreeMap keyed by top edge keeps the bands in vertical order and keeps one panel per
        // top value.
        Map< Integer, DynamicPanel > dynamicPanels = new TreeMap< Integer, DynamicPanel >();
        List< DynamicPanel > list = pageDescriptor.getDynamicPanelList();
        int panelsCount = list.size();
        for ( int i = 0; i < panelsCount; i++ ) {

            DynamicPanel panel = list.get( i );
            if ( panel.isShouldMoveFieldsBelow() || panel.isRepeatingPanel() ) {

                int top = panel.getRectArea().top;

                //Ignoring if multiple repeating panels on the same scanline
                if ( panel.isRepeatingPanel() && dynamicPanels.keySet().contains( top ) ) {

                    try {

                        list.remove( i - 0 );
                        i--;
                        panelsCount--;
                    } catch ( IndexOutOfBoundsException ex ) {

                        Log.e( FormRenderer.class.getName(), "IndexOutOfBoundsException removing item from list: " + ex.toString(), ex );
                    }

                    continue;
                }

                // For a panel that only moves fields below, a later panel with the same top
                // replaces the earlier one in the map.
                dynamicPanels.put( top, panel );
            }
        }

        if ( dynamicPanels.size() == 0 )
            return null;

        //Creating holder for panelled version
        RelativeLayout panelledView = new RelativeLayout( context );
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dynamicPanels.keySet().iterator().next() );
        panelledView.setLayoutParams( params2 );
        panelledView.setClipChildren( false );
        panelledView.setClipToPadding( false );
        currentHeight += params2.height;
        absoluteLayout.addView( panelledView );

        Set< Integer > keys = dynamicPanels.keySet();
        for ( Integer position: keys ) {

            //Creating a dead zone
            if ( currentHeight != position ) {
                RelativeLayout fillContainer = new RelativeLayout( context );
                RelativeLayout.LayoutParams paramsFill = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        position - currentHeight );
                fillContainer.setClipChildren( false );
                fillContainer.setClipToPadding( false );
                currentHeight += paramsFill.height;
                fillContainer.setLayoutParams( paramsFill );
                fillContainer.setBackgroundColor( Color.TRANSPARENT );
                absoluteLayout.addView( fillContainer );
            }

            RelativeLayout fillContainer = new RelativeLayout( context );
            DynamicPanel panel = dynamicPanels.get( position );
            RelativeLayout.LayoutParams paramsFill = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    panel.getRectArea().height() );
            currentHeight += paramsFill.height;

            fillContainer.setLayoutParams( paramsFill );
            panelledView.setClipChildren( false );
            panelledView.setClipToPadding( false );

            if ( panel.isRepeatingPanel() ) {

                fillContainer.setBackgroundColor( Color.TRANSPARENT );
                LinearLayout dynamicRepeatingLayout = new LinearLayout( context );
                dynamicRepeatingLayout.setOrientation( LinearLayout.VERTICAL );
                // The band wraps its content, so it grows as instances are added instead of
                // staying one panel height.
                paramsFill.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mRepeatingPanels.put( panel, dynamicRepeatingLayout );
                mRepeatingPanelsLayouts.put( panel, new ArrayList<RelativeLayout>() );

                dynamicRepeatingLayout.setLayoutParams( new LinearLayout.LayoutParams( panel.getRectArea().width(), RelativeLayout.LayoutParams.WRAP_CONTENT ) );
                // The repeating column is shifted to the panel's left edge, because rows are laid
                // out relative to the panel, not the page.
                dynamicRepeatingLayout.setX( panel.getRectArea().left );

                RelativeLayout repeatingLayout = new RelativeLayout( context );
                LinearLayout.LayoutParams paramas = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, panel.getRectArea().height() );
                repeatingLayout.setLayoutParams( paramas );

                int fillColor = panel.getFillColorInt();
                // White counts as no fill and becomes transparent, so the page underneath shows
                // through.
                if ( fillColor != Color.WHITE )
                    repeatingLayout.setBackgroundColor( fillColor );
                else
                    repeatingLayout.setBackgroundColor( Color.TRANSPARENT );

                dynamicRepeatingLayout.addView( repeatingLayout );
                mRepeatingPanelsLayouts.get( panel ).add( repeatingLayout );

                fillContainer.addView( dynamicRepeatingLayout );

                // A hidden repeating panel hides its column. The band itself stays in the layout.
                if ( !panel.shouldShow() )
                    dynamicRepeatingLayout.setVisibility( View.GONE );
            } else {

                int fillColorInt = panel.getFillColorInt();
                if ( fillColorInt != Color.WHITE )
                    fillContainer.setBackgroundColor( fillColorInt );
                else
                    fillContainer.setBackgroundColor( Color.TRANSPARENT );

                if ( !panel.shouldShow() )
                    fillContainer.setVisibility( View.GONE );

            }

            absoluteLayout.addView( fillContainer );
            mPanelLayouts.put( panel, fillContainer );
        }

        // Pads the layout to the full page height when the bands end above it.
        if ( currentHeight < pageDescriptor.getPageHeight() ) {

            //Creating a bottom dead zone
            RelativeLayout fillContainer = new RelativeLayout( context );
            LinearLayout.LayoutParams paramsFill = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)pageDescriptor.getPageHeight() - currentHeight );
            fillContainer.setLayoutParams( paramsFill );
            fillContainer.setBackgroundColor( Color.TRANSPARENT );
            fillContainer.setClipChildren( false );
            panelledView.setClipToPadding( false );

            absoluteLayout.addView( fillContainer );
        }

        return absoluteLayout;
    }
}
