/*
 * Answers the "isValidEditorInput" property for expression tests on an editor part. It yields true
 * when the part's input is non-null and not an InvalidEditorInput, and when an expected value is
 * given it compares against that.
 */
package com.renritec.rcp;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Property tester that checks whether an editor part has a valid (non-null, not invalid) editor
 * input.
 */
public class isValidEditorInputPropertyTester extends PropertyTester {
  private final static String PROPERTY_NAME = "isValidEditorInput";

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (property.equals(PROPERTY_NAME)) {
      IEditorInput editorInput = ((IEditorPart)receiver).getEditorInput();
      boolean isValidEditorInput =
          editorInput != null && !(editorInput instanceof InvalidEditorInput);
      // With no expected value the bare result is returned; with expected false, a valid input
      // yields false and an invalid one true.
      return expectedValue == null ? isValidEditorInput : isValidEditorInput == ((Boolean)expectedValue)
          .booleanValue();
    } else {
      // Any other property name fails this assertion, which throws.
      Assert.isTrue(false, "Unkonwn property: " + property + ".");
    }
    return false;
  }
}
