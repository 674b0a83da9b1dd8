/*
 * Gives typed access to the views of the fragment_about layout. inflate builds the view tree and
 * hands its root to bind. bind finds each required child by id, wraps the toolbar child in a
 * nested ToolbarBinding and passes everything to the private constructor. Callers then read the
 * public final fields and getRoot() instead of looking views up themselves. bind produces a
 * binding only when every child is present; otherwise it throws a NullPointerException naming the
 * first absent id, and the root must be a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds one reference per required child, fixed at construction and never reassigned, so a binding
 * always points at the tree it was bound to; binding another tree means calling bind again.
 */
public final class AboutBinding {
  /**
   * Kept private and exposed through getRoot(); it is the same object that was passed to bind,
   * cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Some text fields use the custom text view class and others plain TextView; each declared type
   * must match the class the layout uses under that id, or the cast in bind throws
   * ClassCastException instead of reaching the missing-view path.
   */
  @NonNull
  public final AbbottTextView appCountry;

  @NonNull
  public final AbbottTextView appNameValue;

  @NonNull
  public final ImageView buildDateIcon;

  @NonNull
  public final TextView buildDateLabel;

  @NonNull
  public final ImageView ceMark;

  @NonNull
  public final AbbottTextView customerSupport;

  @NonNull
  public final ImageView ecrepIcon;

  @NonNull
  public final ImageView imageViewChRep;

  @NonNull
  public final AbbottTextView last3sensors;

  @NonNull
  public final TextView mailingAddress;

  @NonNull
  public final TextView manufacturerAddress;

  @NonNull
  public final ImageView manufacturerAddressIcon;

  @NonNull
  public final ImageView medicalDeviceImage;

  @NonNull
  public final TextView medicalDeviceLabel;

  @NonNull
  public final AbbottTextView osVersion;

  @NonNull
  public final AbbottTextView partOfSystemText;

  @NonNull
  public final AbbottTextView phoneModel;

  @NonNull
  public final AbbottTextView productStandardNumberLabel;

  @NonNull
  public final AbbottTextView productStandardNumberValue;

  @NonNull
  public final AbbottTextView registrationNumberLabel;

  @NonNull
  public final AbbottTextView registrationNumberValue;

  @NonNull
  public final TextView skuNumber;

  @NonNull
  public final AbbottTextView softwareFullVersion;

  @NonNull
  public final AbbottTextView softwareReleaseVersion;

  @NonNull
  public final TextView textViewChRepMailngAddress;

  /**
   * A nested binding over the toolbar child, not a view itself; the toolbar's own children are
   * reached through this object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * udiLabel is declared and cast as an ImageView, while udiValue is a TextView; changing either
   * view's class means changing this field, the constructor parameter and the cast in bind
   * together.
   */
  @NonNull
  public final ImageView udiLabel;

  @NonNull
  public final TextView udiValue;

  @NonNull
  public final ImageView ukCAMark;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null. Parameters
   * follow the alphabetical field order and many share a type, so swapping two same-typed
   * arguments still compiles but binds the wrong view.
   */
  private AboutBinding(@NonNull LinearLayout rootView, @NonNull AbbottTextView appCountry,
      @NonNull AbbottTextView appNameValue, @NonNull ImageView buildDateIcon,
      @NonNull TextView buildDateLabel, @NonNull ImageView ceMark,
      @NonNull AbbottTextView customerSupport, @NonNull ImageView ecrepIcon,
      @NonNull ImageView imageViewChRep, @NonNull AbbottTextView last3sensors,
      @NonNull TextView mailingAddress, @NonNull TextView manufacturerAddress,
      @NonNull ImageView manufacturerAddressIcon, @NonNull ImageView medicalDeviceImage,
      @NonNull TextView medicalDeviceLabel, @NonNull AbbottTextView osVersion,
      @NonNull AbbottTextView partOfSystemText, @NonNull AbbottTextView phoneModel,
      @NonNull AbbottTextView productStandardNumberLabel,
      @NonNull AbbottTextView productStandardNumberValue,
      @NonNull AbbottTextView registrationNumberLabel,
      @NonNull AbbottTextView registrationNumberValue, @NonNull TextView skuNumber,
      @NonNull AbbottTextView softwareFullVersion, @NonNull AbbottTextView softwareReleaseVersion,
      @NonNull TextView textViewChRepMailngAddress, @NonNull ToolbarBinding toolbar,
      @NonNull ImageView udiLabel, @NonNull TextView udiValue, @NonNull ImageView ukCAMark) {
    this.rootView = rootView;
    this.appCountry = appCountry;
    this.appNameValue = appNameValue;
    this.buildDateIcon = buildDateIcon;
    this.buildDateLabel = buildDateLabel;
    this.ceMark = ceMark;
    this.customerSupport = customerSupport;
    this.ecrepIcon = ecrepIcon;
    this.imageViewChRep = imageViewChRep;
    this.last3sensors = last3sensors;
    this.mailingAddress = mailingAddress;
    this.manufacturerAddress = manufacturerAddress;
    this.manufacturerAddressIcon = manufacturerAddressIcon;
    this.medicalDeviceImage = medicalDeviceImage;
    this.medicalDeviceLabel = medicalDeviceLabel;
    this.osVersion = osVersion;
    this.partOfSystemText = partOfSystemText;
    this.phoneModel = phoneModel;
    this.productStandardNumberLabel = productStandardNumberLabel;
    this.productStandardNumberValue = productStandardNumberValue;
    this.registrationNumberLabel = registrationNumberLabel;
    this.registrationNumberValue = registrationNumberValue;
    this.skuNumber = skuNumber;
    this.softwareFullVersion = softwareFullVersion;
    this.softwareReleaseVersion = softwareReleaseVersion;
    this.textViewChRepMailngAddress = textViewChRepMailngAddress;
    this.toolbar = toolbar;
    this.udiLabel = udiLabel;
    this.udiValue = udiValue;
    this.ukCAMark = ukCAMark;
  }

  /**
   * Returns the top of the bound tree; when inflate was called with attachToParent false, this is
   * the view to add to a container.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws NullPointerException. A non-null parent with false still lets the inflater take
   * layout parameters from it.
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, because with true LayoutInflater returns the parent
    // instead of the new root, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      // Attaching by hand gives the same tree as attaching inside the inflater, while root keeps
      // pointing at the inflated view.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws when the tree is already in the
    // parent.
    return bind(root);
  }

  /**
   * Performs lookups only, so it also works on a tree inflated elsewhere; a root that is not a
   * LinearLayout fails only at the final cast, after all children are found.
   */
  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below, with id
    // still holding the failing id; the block's only normal exit is the return, so reaching the
    // code after it always means a lookup returned null.
    missingId: {
      id = R.id.appCountry;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when none has this id; the cast is unchecked, so a view of another class here throws
      // ClassCastException.
      AbbottTextView appCountry = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (appCountry == null) {
        break missingId;
      }

      id = R.id.appNameValue;
      AbbottTextView appNameValue = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (appNameValue == null) {
        break missingId;
      }

      // Lookups run in alphabetical field order, so if both buildDateIcon and ukCAMark were
      // absent, only buildDateIcon would be reported.
      id = R.id.buildDateIcon;
      ImageView buildDateIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (buildDateIcon == null) {
        break missingId;
      }

      id = R.id.buildDateLabel;
      TextView buildDateLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (buildDateLabel == null) {
        break missingId;
      }

      id = R.id.ceMark;
      ImageView ceMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ceMark == null) {
        break missingId;
      }

      id = R.id.customerSupport;
      AbbottTextView customerSupport = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (customerSupport == null) {
        break missingId;
      }

      id = R.id.ecrep_icon;
      ImageView ecrepIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ecrepIcon == null) {
        break missingId;
      }

      id = R.id.imageViewChRep;
      ImageView imageViewChRep = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewChRep == null) {
        break missingId;
      }

      id = R.id.last3sensors;
      AbbottTextView last3sensors = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (last3sensors == null) {
        break missingId;
      }

      id = R.id.mailingAddress;
      TextView mailingAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mailingAddress == null) {
        break missingId;
      }

      id = R.id.manufacturerAddress;
      TextView manufacturerAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (manufacturerAddress == null) {
        break missingId;
      }

      id = R.id.manufacturerAddressIcon;
      ImageView manufacturerAddressIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (manufacturerAddressIcon == null) {
        break missingId;
      }

      id = R.id.medicalDeviceImage;
      ImageView medicalDeviceImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (medicalDeviceImage == null) {
        break missingId;
      }

      id = R.id.medicalDeviceLabel;
      TextView medicalDeviceLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (medicalDeviceLabel == null) {
        break missingId;
      }

      id = R.id.osVersion;
      AbbottTextView osVersion = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (osVersion == null) {
        break missingId;
      }

      id = R.id.partOfSystemText;
      AbbottTextView partOfSystemText = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (partOfSystemText == null) {
        break missingId;
      }

      id = R.id.phoneModel;
      AbbottTextView phoneModel = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneModel == null) {
        break missingId;
      }

      id = R.id.productStandardNumberLabel;
      AbbottTextView productStandardNumberLabel = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (productStandardNumberLabel == null) {
        break missingId;
      }

      id = R.id.productStandardNumberValue;
      AbbottTextView productStandardNumberValue = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (productStandardNumberValue == null) {
        break missingId;
      }

      id = R.id.registrationNumberLabel;
      AbbottTextView registrationNumberLabel = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (registrationNumberLabel == null) {
        break missingId;
      }

      id = R.id.registrationNumberValue;
      AbbottTextView registrationNumberValue = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (registrationNumberValue == null) {
        break missingId;
      }

      id = R.id.skuNumber;
      TextView skuNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (skuNumber == null) {
        break missingId;
      }

      id = R.id.softwareFullVersion;
      AbbottTextView softwareFullVersion = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (softwareFullVersion == null) {
        break missingId;
      }

      id = R.id.softwareReleaseVersion;
      AbbottTextView softwareReleaseVersion = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (softwareReleaseVersion == null) {
        break missingId;
      }

      id = R.id.textViewChRepMailngAddress;
      TextView textViewChRepMailngAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewChRepMailngAddress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View, since only ToolbarBinding needs its concrete class.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is built here, before udiLabel, udiValue and ukCAMark are checked.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.udiLabel;
      ImageView udiLabel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (udiLabel == null) {
        break missingId;
      }

      id = R.id.udiValue;
      TextView udiValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (udiValue == null) {
        break missingId;
      }

      id = R.id.ukCAMark;
      ImageView ukCAMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ukCAMark == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; this cast is the only check on the root's class.
      return new AboutBinding((LinearLayout) rootView, appCountry, appNameValue, buildDateIcon,
          buildDateLabel, ceMark, customerSupport, ecrepIcon, imageViewChRep, last3sensors,
          mailingAddress, manufacturerAddress, manufacturerAddressIcon, medicalDeviceImage,
          medicalDeviceLabel, osVersion, partOfSystemText, phoneModel, productStandardNumberLabel,
          productStandardNumberValue, registrationNumberLabel, registrationNumberValue, skuNumber,
          softwareFullVersion, softwareReleaseVersion, textViewChRepMailngAddress, binding_toolbar,
          udiLabel, udiValue, ukCAMark);
    }
    // id still holds the failing id. If appCountry and appNameValue are found but buildDateIcon is
    // not, id is R.id.buildDateIcon, and getResourceName returns its full package:id/entry name,
    // ending in id/buildDateIcon.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries that resource name, which identifies the absent entry in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
