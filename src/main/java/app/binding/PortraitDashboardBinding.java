/*
 * Binds the portrait_dashboard layout, a LinearLayout root, to an ad banner, header images, a
 * horizontal picker, tab and pager views, a divider, an overlay and a nested ToolbarBinding. Six
 * children are required and the rest are optional, so the @Nullable fields hold null when the
 * layout omits those views. inflate inflates the layout and calls bind. bind resolves every view
 * once, nesting the required checks so that the optional lookups sit between them. The root
 * appears both as root and as content.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import co.strangewatch.utility.ion.view.HorizontalPicker;
import co.strangewatch.utility.ion.view.WrapHeightViewPager;

import com.google.android.gms.ads.AdView;
import com.belverel.sw.ion.ui_v2.view.PortraitDashboardTabIndicator;

import androidx.viewbinding.ViewBindings;

public final class PortraitDashboardBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final AdView adView;

    /**
     * Optional. It is null when no child has ID adContainer, so callers must check it before use.
     */
    @Nullable
    public final FrameLayout adContainer;

    /**
     * Optional, and bound from the child with ID headerImage, not image.
     */
    @Nullable
    public final ImageView image;

    @NonNull
    public final ImageFilterView filterImage;

    @NonNull
    public final HorizontalPicker picker;

    @NonNull
    public final FrameLayout pickerContainer;

    /**
     * tabs, scroll, bottomContainer, pager, contentContainer, tabIndicator and divider are all
     * optional. Each is null when the inflated tree has no child with its ID.
     */
    @Nullable
    public final LinearLayout tabs;

    @Nullable
    public final HorizontalScrollView scroll;

    @Nullable
    public final FrameLayout bottomContainer;

    /**
     * This is the same object as root; bind casts rootView once and passes it for both.
     */
    @NonNull
    public final LinearLayout content;

    @Nullable
    public final WrapHeightViewPager pager;

    @Nullable
    public final FrameLayout contentContainer;

    @Nullable
    public final PortraitDashboardTabIndicator tabIndicator;

    @Nullable
    public final View divider;

    /**
     * Named includedHeader, but bound from the view with ID toolbar.
     */
    @NonNull
    public final ToolbarBinding includedHeader;

    /**
     * Required. It is looked up only after the toolbar has been found and bound.
     */
    @NonNull
    public final View overlay;

    private PortraitDashboardBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
            @Nullable FrameLayout adContainer, @Nullable ImageView image,
            @NonNull ImageFilterView filterImage, @NonNull HorizontalPicker picker,
            @NonNull FrameLayout pickerContainer, @Nullable LinearLayout tabs,
            @Nullable HorizontalScrollView scroll, @Nullable FrameLayout bottomContainer,
            @NonNull LinearLayout content, @Nullable WrapHeightViewPager pager,
            @Nullable FrameLayout contentContainer,
            @Nullable PortraitDashboardTabIndicator tabIndicator, @Nullable View divider,
            @NonNull ToolbarBinding includedHeader, @NonNull View overlay) {
        this.root = rootView;
        this.adView = adView;
        this.adContainer = adContainer;
        this.image = image;
        this.filterImage = filterImage;
        this.picker = picker;
        this.pickerContainer = pickerContainer;
        this.tabs = tabs;
        this.scroll = scroll;
        this.bottomContainer = bottomContainer;
        this.content = content;
        this.pager = pager;
        this.contentContainer = contentContainer;
        this.tabIndicator = tabIndicator;
        this.divider = divider;
        this.includedHeader = includedHeader;
        this.overlay = overlay;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PortraitDashboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortraitDashboardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only to build layout params. Attaching, when requested, is a
        // separate addView call that needs a non-null parent.
        View root = inflater.inflate(R.layout.portrait_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PortraitDashboardBinding bind(@NonNull View rootView) {
        // id changes only before required lookups. The exception therefore always names a required
        // view, in the order adView, filterImage, picker, pickerContainer, toolbar, overlay.
        int id;
        // Example: with adView, filterImage and picker present but pickerContainer missing, id was
        // last set to R.id.pickerContainer, and the message names it whatever the optional views
        // held.
        missingId: {
            id = R.id.adView;
            AdView adView = (AdView) ViewBindings.findChildViewById(rootView, R.id.adView);
            if (adView != null) {
                // Not every view is required; optional ones may be null
                FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.adContainer);
                ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, R.id.headerImage);
                id = R.id.filterImage;
                ImageFilterView filterImage = (ImageFilterView) ViewBindings.findChildViewById(rootView, R.id.filterImage);
                if (filterImage != null) {
                    id = R.id.picker;
                    HorizontalPicker picker = (HorizontalPicker) ViewBindings.findChildViewById(rootView, R.id.picker);
                    if (picker != null) {
                        id = R.id.pickerContainer;
                        FrameLayout pickerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.pickerContainer);
                        if (pickerContainer != null) {
                            // These lookups run only after pickerContainer has been found. Their
                            // results go to the constructor as they are, so a null here never
                            // stops binding.
                            LinearLayout tabs = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.tabs);
                            HorizontalScrollView scroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, R.id.scroll);
                            FrameLayout bottomContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.bottomContainer);
                            // This value comes from the root rather than from an ID. The cast
                            // throws ClassCastException if the layout root is not a LinearLayout.
                            LinearLayout content = (LinearLayout) rootView;
                            WrapHeightViewPager pager = (WrapHeightViewPager) ViewBindings.findChildViewById(rootView, R.id.pager);
                            FrameLayout contentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.contentContainer);
                            PortraitDashboardTabIndicator tabIndicator = (PortraitDashboardTabIndicator) ViewBindings.findChildViewById(rootView, R.id.tabIndicator);
                            View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
                            id = R.id.toolbar;
                            View includedHeader = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                            if (includedHeader != null) {
                                // ToolbarBinding.bind runs before the overlay check. With the
                                // toolbar present but the overlay missing, the toolbar is bound
                                // and the method then still throws, naming overlay.
                                ToolbarBinding binding_includedHeader = ToolbarBinding.bind(includedHeader);
                                id = R.id.overlay;
                                View overlay = ViewBindings.findChildViewById(rootView, R.id.overlay);
                                if (overlay != null) {
                                    return new PortraitDashboardBinding(content, adView, adContainer, image, filterImage, picker, pickerContainer, tabs, scroll, bottomContainer, content, pager, contentContainer, tabIndicator, divider, binding_includedHeader, overlay);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
