/*
 * Binds a FrameLayout-rooted view of four CardViews, a ConstraintLayout, a constraint Barrier and
 * twenty TextViews. bind makes twenty-six lookups by resource id in ascending id order, each
 * nested inside the success of the one before. It builds the binding only after all of them
 * succeed, and the first missing child ends the chain with a NullPointerException naming its
 * resource. Both inflate overloads create the view tree and pass it to bind, and the private
 * constructor leaves bind as the only source of instances.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Vue groupant des cartes de synthèse.
 */
public final class SummaryCardsBinding {
    /**
     * Parameters are grouped by kind: the container, then the cards, the barrier and the labels,
     * while bind finds them interleaved. card1 to card4 and label1 to label20 are numbered by the
     * order bind meets them, which is ascending resource id.
     */
    private SummaryCardsBinding(FrameLayout root,
                                ConstraintLayout contentLayout,
                                CardView card1,
                                CardView card2,
                                CardView card3,
                                CardView card4,
                                Barrier barrier,
                                TextView label1,
                                TextView label2,
                                TextView label3,
                                TextView label4,
                                TextView label5,
                                TextView label6,
                                TextView label7,
                                TextView label8,
                                TextView label9,
                                TextView label10,
                                TextView label11,
                                TextView label12,
                                TextView label13,
                                TextView label14,
                                TextView label15,
                                TextView label16,
                                TextView label17,
                                TextView label18,
                                TextView label19,
                                TextView label20) {
        // Each argument goes to the field of the same name. Twenty arguments share the TextView
        // type, so a reordered parameter list would still compile and silently swap labels unless
        // bind's constructor call is changed to match.
        this.root = root;
        this.contentLayout = contentLayout;
        this.card1 = card1;
        this.card2 = card2;
        this.card3 = card3;
        this.card4 = card4;
        this.barrier = barrier;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
        this.label9 = label9;
        this.label10 = label10;
        this.label11 = label11;
        this.label12 = label12;
        this.label13 = label13;
        this.label14 = label14;
        this.label15 = label15;
        this.label16 = label16;
        this.label17 = label17;
        this.label18 = label18;
        this.label19 = label19;
        this.label20 = label20;
    }

    /**
     * The root is private and exposed only through getRoot(); the public fields below are final
     * and non-null in every instance.
     */
    private final FrameLayout root;
    public final ConstraintLayout contentLayout;
    public final CardView card1;
    public final CardView card2;
    public final CardView card3;
    public final CardView card4;
    /**
     * The Barrier is a ConstraintLayout helper view, yet bind still requires it to be found like
     * any visible child.
     */
    public final Barrier barrier;
    /**
     * label1 through label20 are numbered by lookup order alone, ascending by resource id, with
     * the card, container and barrier lookups falling between them.
     */
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final TextView label4;
    public final TextView label5;
    public final TextView label6;
    public final TextView label7;
    public final TextView label8;
    public final TextView label9;
    public final TextView label10;
    public final TextView label11;
    public final TextView label12;
    public final TextView label13;
    public final TextView label14;
    public final TextView label15;
    public final TextView label16;
    public final TextView label17;
    public final TextView label18;
    public final TextView label19;
    public final TextView label20;

    public FrameLayout getRoot() {
        return root;
    }

    public static SummaryCardsBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the cards are created detached and receive no layout
        // parameters from a parent.
        return inflate(inflater, null, false);
    }

    public static SummaryCardsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout parameters. The view is added
        // explicitly when attachToParent is true, which throws if parent is null.
        View root = inflater.inflate(2131492958, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SummaryCardsBinding bind(View rootView) {
        int id;
        // id is reassigned before each of the twenty-six lookups, so when the chain breaks it
        // identifies the lookup that returned null, and no later lookup runs.
        missingId:
        {
            id = 2131296270;
            // If this first lookup fails, id still holds its value from the line above and the
            // message names label1's resource.
            TextView labelView1 = ViewBindings.findChildViewById(rootView, 2131296270);
            if (labelView1 != null) {
                id = 2131296348;
                TextView labelView2 = ViewBindings.findChildViewById(rootView, 2131296348);
                if (labelView2 != null) {
                    id = 2131296368;
                    TextView labelView3 = ViewBindings.findChildViewById(rootView, 2131296368);
                    if (labelView3 != null) {
                        id = 2131296371;
                        TextView labelView4 = ViewBindings.findChildViewById(rootView, 2131296371);
                        if (labelView4 != null) {
                            id = 2131296372;
                            // contentLayout is the fifth lookup, between label4 and label5,
                            // because lookups follow ascending id regardless of view type.
                            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131296372);
                            if (contentLayout != null) {
                                id = 2131296375;
                                TextView labelView5 = ViewBindings.findChildViewById(rootView, 2131296375);
                                if (labelView5 != null) {
                                    id = 2131296429;
                                    TextView labelView6 = ViewBindings.findChildViewById(rootView, 2131296429);
                                    if (labelView6 != null) {
                                        id = 2131296591;
                                        // card1 is the eighth lookup, so a missing card1 is
                                        // reported only when labels 1 to 6 and contentLayout all
                                        // exist.
                                        CardView card1 = ViewBindings.findChildViewById(rootView, 2131296591);
                                        if (card1 != null) {
                                            id = 2131296634;
                                            TextView labelView7 = ViewBindings.findChildViewById(rootView, 2131296634);
                                            if (labelView7 != null) {
                                                id = 2131296658;
                                                TextView labelView8 = ViewBindings.findChildViewById(rootView, 2131296658);
                                                if (labelView8 != null) {
                                                    id = 2131296659;
                                                    CardView card2 = ViewBindings.findChildViewById(rootView, 2131296659);
                                                    if (card2 != null) {
                                                        id = 2131296672;
                                                        TextView labelView9 = ViewBindings.findChildViewById(rootView, 2131296672);
                                                        if (labelView9 != null) {
                                                            id = 2131296769;
                                                            TextView labelView10 = ViewBindings.findChildViewById(rootView, 2131296769);
                                                            if (labelView10 != null) {
                                                                // For example, if this lookup for label11 fails, id
                                                                // holds its value and the message names it. Cards 3
                                                                // and 4, the barrier and labels 12 to 20 are then
                                                                // never searched.
                                                                id = 2131296813;
                                                                TextView labelView11 = ViewBindings.findChildViewById(rootView, 2131296813);
                                                                if (labelView11 != null) {
                                                                    id = 2131296908;
                                                                    CardView card3 = ViewBindings.findChildViewById(rootView, 2131296908);
                                                                    if (card3 != null) {
                                                                        id = 2131296942;
                                                                        TextView labelView12 = ViewBindings.findChildViewById(rootView, 2131296942);
                                                                        if (labelView12 != null) {
                                                                            id = 2131296966;
                                                                            TextView labelView13 = ViewBindings.findChildViewById(rootView, 2131296966);
                                                                            if (labelView13 != null) {
                                                                                id = 2131296970;
                                                                                TextView labelView14 = ViewBindings.findChildViewById(rootView, 2131296970);
                                                                                if (labelView14 != null) {
                                                                                    id = 2131296972;
                                                                                    TextView labelView15 = ViewBindings.findChildViewById(rootView, 2131296972);
                                                                                    if (labelView15 != null) {
                                                                                        id = 2131297038;
                                                                                        TextView labelView16 = ViewBindings.findChildViewById(rootView, 2131297038);
                                                                                        if (labelView16 != null) {
                                                                                            id = 2131297111;
                                                                                            TextView labelView17 = ViewBindings.findChildViewById(rootView, 2131297111);
                                                                                            if (labelView17 != null) {
                                                                                                id = 2131297182;
                                                                                                // The barrier is the twenty-second lookup, after
                                                                                                // label17 and before label18.
                                                                                                Barrier barrier = ViewBindings.findChildViewById(rootView, 2131297182);
                                                                                                if (barrier != null) {
                                                                                                    id = 2131297223;
                                                                                                    TextView labelView18 = ViewBindings.findChildViewById(rootView, 2131297223);
                                                                                                    if (labelView18 != null) {
                                                                                                        id = 2131297224;
                                                                                                        // card4 is checked twenty-fourth, between label18
                                                                                                        // and label19.
                                                                                                        CardView card4 = ViewBindings.findChildViewById(rootView, 2131297224);
                                                                                                        if (card4 != null) {
                                                                                                            id = 2131297245;
                                                                                                            TextView labelView19 = ViewBindings.findChildViewById(rootView, 2131297245);
                                                                                                            if (labelView19 != null) {
                                                                                                                id = 2131297250;
                                                                                                                // This is the last lookup, and reaching it means the
                                                                                                                // twenty-five before it succeeded.
                                                                                                                TextView labelView20 = ViewBindings.findChildViewById(rootView, 2131297250);
                                                                                                                if (labelView20 != null) {
                                                                                                                    // The FrameLayout cast happens only after every
                                                                                                                    // lookup succeeded, so a root of another type
                                                                                                                    // surfaces as ClassCastException instead of the
                                                                                                                    // missing-view message. The arguments switch here
                                                                                                                    // from lookup order to the constructor's grouping.
                                                                                                                    return new SummaryCardsBinding((FrameLayout) rootView, contentLayout, card1, card2, card3, card4, barrier, labelView1, labelView2, labelView3, labelView4, labelView5, labelView6, labelView7, labelView8, labelView9, labelView10, labelView11, labelView12, labelView13, labelView14, labelView15, labelView16, labelView17, labelView18, labelView19, labelView20);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only by falling out of the labelled block. getResourceName turns the last
        // assigned id, whose lookup returned null, into the readable name in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
