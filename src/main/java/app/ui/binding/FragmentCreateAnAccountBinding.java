/*
 * Collects the views of the create-an-account layout into final fields so a fragment can reach
 * each image, text, button, progress bar and the toolbar directly. inflate creates the view tree
 * and passes its root to bind. bind resolves every child by id in a fixed order, builds a nested
 * ToolbarBinding from the toolbar subtree, and constructs the instance only after all of them are
 * found. If any view is absent, bind throws instead of returning a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code fragment_create_an_account.xml}.
 */
public final class FragmentCreateAnAccountBinding {

    /**
     * The root view.
     */
    private final ConstraintLayout rootView;
    /**
     * Exposed view bindings.
     */
    public final ImageView accountShieldImage;
    /**
     * The title and description text views come in pairs, one pair per section of the layout, each
     * looked up under its own id.
     */
    public final TextView backUpYourDataDescription;
    public final TextView backUpYourDataTitle;
    public final ImageView backupDataImage;
    public final AbbottButtonView btnCreateAnAccount;
    public final ImageView careTeamImage;
    public final TextView connectToYourCareTeamDescription;
    public final TextView connectToYourCareTeamTitle;
    public final TextView createAnAccountTitle;
    public final TextView discoverTrendsAndPatternsDescription;
    public final TextView discoverTrendsAndPatternsTitle;
    /**
     * Required like every other view here: the lookup matches by id, not by visibility, so a
     * hidden progress bar still has to exist in the layout.
     */
    public final ContentLoadingProgressBar loadingProgressBar;
    public final ImageView lvIconImage;
    public final TextView signIn;
    /**
     * Nested binding built by ToolbarBinding.bind from the view with id toolbar, rather than the
     * view itself.
     */
    public final ToolbarBinding toolbar;

    /**
     * Private; only bind calls it, after all fifteen lookups have succeeded. Many parameters share
     * the type TextView or ImageView, so swapping two arguments still compiles but silently wires
     * the wrong view to a field.
     */
    private FragmentCreateAnAccountBinding(
            ConstraintLayout rootView,
            ImageView accountShieldImage,
            TextView backUpYourDataDescription,
            TextView backUpYourDataTitle,
            ImageView backupDataImage,
            AbbottButtonView btnCreateAnAccount,
            ImageView careTeamImage,
            TextView connectToYourCareTeamDescription,
            TextView connectToYourCareTeamTitle,
            TextView createAnAccountTitle,
            TextView discoverTrendsAndPatternsDescription,
            TextView discoverTrendsAndPatternsTitle,
            ContentLoadingProgressBar loadingProgressBar,
            ImageView lvIconImage,
            TextView signIn,
            ToolbarBinding toolbar
    ) {
        this.rootView = rootView;
        this.accountShieldImage = accountShieldImage;
        this.backUpYourDataDescription = backUpYourDataDescription;
        this.backUpYourDataTitle = backUpYourDataTitle;
        this.backupDataImage = backupDataImage;
        this.btnCreateAnAccount = btnCreateAnAccount;
        this.careTeamImage = careTeamImage;
        this.connectToYourCareTeamDescription = connectToYourCareTeamDescription;
        this.connectToYourCareTeamTitle = connectToYourCareTeamTitle;
        this.createAnAccountTitle = createAnAccountTitle;
        this.discoverTrendsAndPatternsDescription = discoverTrendsAndPatternsDescription;
        this.discoverTrendsAndPatternsTitle = discoverTrendsAndPatternsTitle;
        this.loadingProgressBar = loadingProgressBar;
        this.lvIconImage = lvIconImage;
        this.signIn = signIn;
        this.toolbar = toolbar;
    }


    /**
     * Returns the root passed to bind, cast to ConstraintLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentCreateAnAccountBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Always inflates without attaching so the call returns the layout's own root, while
        // parent still supplies layout params. Attaching is done separately below, and then parent
        // must not be null, since addView is called on it.
        View root = inflater.inflate(R.layout.fragment_create_an_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Takes the root of an already inflated tree. Each lookup must succeed before the next runs;
     * the first failure ends the method with an exception.
     */
    public static FragmentCreateAnAccountBinding bind(View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        // Labeled block: a break leaves it with id holding the resource id of the view that was
        // not found, and the code after the block turns that id into the error.
        missingId:
        {
            id = R.id.accountShieldImage;
            // The found view is cast to the declared type, so a view with this id but of another
            // class throws ClassCastException rather than being treated as missing.
            ImageView accountShieldImage = ViewBindings.findChildViewById(rootView, id);
            if (accountShieldImage == null) {
                break missingId;
            }

            id = R.id.backUpYourDataDescription;
            TextView backUpYourDataDescription = ViewBindings.findChildViewById(rootView, id);
            if (backUpYourDataDescription == null) {
                break missingId;
            }

            id = R.id.backUpYourDataTitle;
            TextView backUpYourDataTitle = ViewBindings.findChildViewById(rootView, id);
            if (backUpYourDataTitle == null) {
                break missingId;
            }

            // Worked case: if backupDataImage is absent, the three earlier lookups succeed, id
            // becomes R.id.backupDataImage and the break fires here; careTeamImage and later views
            // are never checked, so only this one name appears in the message.
            id = R.id.backupDataImage;
            ImageView backupDataImage = ViewBindings.findChildViewById(rootView, id);
            if (backupDataImage == null) {
                break missingId;
            }

            id = R.id.btnCreateAnAccount;
            AbbottButtonView btnCreateAnAccount = ViewBindings.findChildViewById(rootView, id);
            if (btnCreateAnAccount == null) {
                break missingId;
            }

            id = R.id.careTeamImage;
            ImageView careTeamImage = ViewBindings.findChildViewById(rootView, id);
            if (careTeamImage == null) {
                break missingId;
            }

            id = R.id.connectToYourCareTeamDescription;
            TextView connectToYourCareTeamDescription = ViewBindings.findChildViewById(rootView, id);
            if (connectToYourCareTeamDescription == null) {
                break missingId;
            }

            id = R.id.connectToYourCareTeamTitle;
            TextView connectToYourCareTeamTitle = ViewBindings.findChildViewById(rootView, id);
            if (connectToYourCareTeamTitle == null) {
                break missingId;
            }

            id = R.id.createAnAccountTitle;
            TextView createAnAccountTitle = ViewBindings.findChildViewById(rootView, id);
            if (createAnAccountTitle == null) {
                break missingId;
            }

            id = R.id.discoverTrendsAndPatternsDescription;
            TextView discoverTrendsAndPatternsDescription = ViewBindings.findChildViewById(rootView, id);
            if (discoverTrendsAndPatternsDescription == null) {
                break missingId;
            }

            id = R.id.discoverTrendsAndPatternsTitle;
            TextView discoverTrendsAndPatternsTitle = ViewBindings.findChildViewById(rootView, id);
            if (discoverTrendsAndPatternsTitle == null) {
                break missingId;
            }

            // A ContentLoadingProgressBar is expected here; an ordinary progress bar with this id
            // fails the cast.
            id = R.id.loadingProgressBar;
            ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressBar == null) {
                break missingId;
            }

            id = R.id.lvIconImage;
            ImageView lvIconImage = ViewBindings.findChildViewById(rootView, id);
            if (lvIconImage == null) {
                break missingId;
            }

            id = R.id.signIn;
            TextView signIn = ViewBindings.findChildViewById(rootView, id);
            if (signIn == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar is looked up last, so building its nested binding is the final step
            // before the instance is created.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // The cast throws ClassCastException when the root is not a ConstraintLayout, even if
            // every child lookup succeeded.
            return new FragmentCreateAnAccountBinding(
                    (ConstraintLayout) rootView,
                    accountShieldImage,
                    backUpYourDataDescription,
                    backUpYourDataTitle,
                    backupDataImage,
                    btnCreateAnAccount,
                    careTeamImage,
                    connectToYourCareTeamDescription,
                    connectToYourCareTeamTitle,
                    createAnAccountTitle,
                    discoverTrendsAndPatternsDescription,
                    discoverTrendsAndPatternsTitle,
                    loadingProgressBar,
                    lvIconImage,
                    signIn,
                    binding_toolbar
            );
        }
        // Converts the id left by the break into its full resource name, one ending in "id/" plus
        // the view name, so the message says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
