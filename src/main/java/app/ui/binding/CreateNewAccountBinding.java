/*
 * Holds typed references to the views of the create-account layout, so callers need no per-view
 * lookups. inflate builds the view tree from R.layout.fragment_create_new_account and hands its
 * root to bind. bind looks up each required child by ID, wraps the included toolbar in its own
 * ToolbarBinding, and passes everything to the private constructor. Because bind throws when any
 * required view is absent, every public field of a returned instance is non-null and fixed for the
 * instance's lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class CreateNewAccountBinding {
  /**
   * Root of the inflated tree: the same object bind received, cast to ConstraintLayout. It is
   * exposed only through getRoot.
   */
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnDOBNext;

  public final TextInputLayout dobInputLayout;

  public final TextInputEditText edtDateOfBirth;

  public final TextInputEditText edtFirstName;

  public final TextInputEditText edtGender;

  public final TextInputEditText edtLastName;

  public final TextInputEditText edtPlaceOfBirth;

  public final TextInputEditText edtZipCode;

  public final TextInputLayout firstNameInputLayout;

  public final TextInputLayout genderInputLayout;

  public final TextInputLayout lastNameInputLayout;

  public final TextInputLayout placeOfBirthInputLayout;

  public final ContentLoadingProgressBar progressBar;

  /**
   * Holds the nested binding for the included toolbar, not the raw toolbar view.
   */
  public final ToolbarBinding toolbar;

  public final TextView txtCreateAccountHeader;

  public final TextInputLayout zipCodeInputLayout;

  /**
   * Private, so instances come only from bind, which has already rejected null for every argument.
   * Arguments are matched by position, so swapping two of the same type, such as two
   * TextInputEditText values, would still compile but point fields at the wrong widgets.
   */
  private CreateNewAccountBinding(ConstraintLayout rootView,
      AbbottButtonView btnDOBNext, TextInputLayout dobInputLayout,
      TextInputEditText edtDateOfBirth, TextInputEditText edtFirstName,
      TextInputEditText edtGender, TextInputEditText edtLastName,
      TextInputEditText edtPlaceOfBirth, TextInputEditText edtZipCode,
      TextInputLayout firstNameInputLayout, TextInputLayout genderInputLayout,
      TextInputLayout lastNameInputLayout,
      TextInputLayout placeOfBirthInputLayout,
      ContentLoadingProgressBar progressBar, ToolbarBinding toolbar,
      TextView txtCreateAccountHeader, TextInputLayout zipCodeInputLayout) {
    this.rootView = rootView;
    this.btnDOBNext = btnDOBNext;
    this.dobInputLayout = dobInputLayout;
    this.edtDateOfBirth = edtDateOfBirth;
    this.edtFirstName = edtFirstName;
    this.edtGender = edtGender;
    this.edtLastName = edtLastName;
    this.edtPlaceOfBirth = edtPlaceOfBirth;
    this.edtZipCode = edtZipCode;
    this.firstNameInputLayout = firstNameInputLayout;
    this.genderInputLayout = genderInputLayout;
    this.lastNameInputLayout = lastNameInputLayout;
    this.placeOfBirthInputLayout = placeOfBirthInputLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtCreateAccountHeader = txtCreateAccountHeader;
    this.zipCodeInputLayout = zipCodeInputLayout;
  }

  /**
   * Returns the root stored at bind time; this is the view to show or attach for this layout.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CreateNewAccountBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded. Passing false makes the inflater return the inflated root
    // itself rather than the parent, with parent only supplying layout params; attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.fragment_create_new_account, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception comes with the tree
    // already added to parent.
    return bind(root);
  }

  /**
   * Looks up each required view under rootView in a fixed order and throws on the first one
   * missing. The order decides only which missing ID gets reported.
   */
  public static CreateNewAccountBinding bind(View rootView) {
    // Written before every lookup, so after a break it still holds the ID that failed.
    int id;
    // Leaving this block by break is the only path to the throw; success returns from inside it.
    missingId: {
      id = R.id.btnDOBNext;
      // The cast relies on the layout: a view with this ID but of another type throws
      // ClassCastException here, not the missing-view error.
      AbbottButtonView btnDOBNext = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnDOBNext == null) {
        break missingId;
      }

      id = R.id.dobInputLayout;
      TextInputLayout dobInputLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dobInputLayout == null) {
        break missingId;
      }

      id = R.id.edtDateOfBirth;
      TextInputEditText edtDateOfBirth = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (edtDateOfBirth == null) {
        break missingId;
      }

      id = R.id.edtFirstName;
      TextInputEditText edtFirstName = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (edtFirstName == null) {
        break missingId;
      }

      id = R.id.edtGender;
      TextInputEditText edtGender = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (edtGender == null) {
        break missingId;
      }

      id = R.id.edtLastName;
      TextInputEditText edtLastName = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (edtLastName == null) {
        break missingId;
      }

      id = R.id.edtPlaceOfBirth;
      TextInputEditText edtPlaceOfBirth = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (edtPlaceOfBirth == null) {
        break missingId;
      }

      id = R.id.edtZipCode;
      TextInputEditText edtZipCode = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (edtZipCode == null) {
        break missingId;
      }

      id = R.id.firstNameInputLayout;
      TextInputLayout firstNameInputLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (firstNameInputLayout == null) {
        break missingId;
      }

      id = R.id.genderInputLayout;
      TextInputLayout genderInputLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (genderInputLayout == null) {
        break missingId;
      }

      id = R.id.lastNameInputLayout;
      TextInputLayout lastNameInputLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lastNameInputLayout == null) {
        break missingId;
      }

      id = R.id.placeOfBirthInputLayout;
      TextInputLayout placeOfBirthInputLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (placeOfBirthInputLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View, because it is stored wrapped in ToolbarBinding rather than
      // directly.
      View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wraps the found toolbar view in its own binding, which replaces the raw view in the
      // constructor call.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtCreateAccountHeader;
      TextView txtCreateAccountHeader = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtCreateAccountHeader == null) {
        break missingId;
      }

      id = R.id.zipCodeInputLayout;
      TextInputLayout zipCodeInputLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (zipCodeInputLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups. A root of any other
      // type throws ClassCastException even when every child was found.
      return new CreateNewAccountBinding((ConstraintLayout) rootView, btnDOBNext, dobInputLayout,
          edtDateOfBirth, edtFirstName, edtGender, edtLastName, edtPlaceOfBirth, edtZipCode,
          firstNameInputLayout, genderInputLayout, lastNameInputLayout, placeOfBirthInputLayout,
          progressBar, binding_toolbar, txtCreateAccountHeader, zipCodeInputLayout);
    }
    // Turns the saved numeric ID into its resource name in package:type/entry form. For example, a
    // missing edtGender gives a message ending in :id/edtGender.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as an unchecked NullPointerException, so callers need no throws clause but get a
    // crash if the layout lacks a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
