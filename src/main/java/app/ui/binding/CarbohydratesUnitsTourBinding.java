/*
 * Resolves the views of the carbohydrate-unit tour layout into final typed fields. inflate creates
 * the view tree from fragment_carbohydrates_units_tour and delegates to bind. bind checks each
 * child id in turn, binds the toolbar child through ToolbarBinding, and builds the instance only
 * when all nine children were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class CarbohydratesUnitsTourBinding {
  public final AbbottButtonView btnNext;

  public final RadioButton grams;

  public final RadioGroup radioGroup;

  private final ConstraintLayout rootView;

  public final SeekBar servingSizeBar;

  public final RadioButton servings;

  /**
   * Holds the nested binding, not the raw toolbar view; that view is reached through
   * toolbar.getRoot().
   */
  public final ToolbarBinding toolbar;

  public final TextView topText;

  public final TextView txtServingSize;

  public final TextView txtServingSizeMessage;

  /**
   * Only bind calls this, so all fields are non-null once an instance exists.
   */
  private CarbohydratesUnitsTourBinding(ConstraintLayout rootView,
      AbbottButtonView btnNext, RadioButton grams,
      RadioGroup radioGroup, SeekBar servingSizeBar,
      RadioButton servings, ToolbarBinding toolbar, TextView topText,
      TextView txtServingSize, TextView txtServingSizeMessage) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.grams = grams;
    this.radioGroup = radioGroup;
    this.servingSizeBar = servingSizeBar;
    this.servings = servings;
    this.toolbar = toolbar;
    this.topText = topText;
    this.txtServingSize = txtServingSize;
    this.txtServingSizeMessage = txtServingSizeMessage;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes false and attaches by hand because LayoutInflater.inflate with true returns parent
   * instead of the new root, and bind needs the root. With attachToParent true, parent must be
   * non-null.
   */
  public static CarbohydratesUnitsTourBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_carbohydrates_units_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CarbohydratesUnitsTourBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labelled block lets any failed lookup jump past the return to the shared error path with
    // id still set. If only txtServingSizeMessage is missing, all eight earlier lookups succeed
    // and the message names that last id.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.grams;
      RadioButton grams = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (grams == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.servingSizeBar;
      SeekBar servingSizeBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (servingSizeBar == null) {
        break missingId;
      }

      id = R.id.servings;
      RadioButton servings = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (servings == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Can throw its own NullPointerException, naming a missing toolbar child, before the later
      // views here are checked.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.txtServingSize;
      TextView txtServingSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtServingSize == null) {
        break missingId;
      }

      id = R.id.txtServingSizeMessage;
      TextView txtServingSizeMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtServingSizeMessage == null) {
        break missingId;
      }

      return new CarbohydratesUnitsTourBinding((ConstraintLayout) rootView, btnNext, grams,
          radioGroup, servingSizeBar, servings, binding_toolbar, topText, txtServingSize,
          txtServingSizeMessage);
    }
    // Only reached by a break; getResourceName gives the id's resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
