/*
 * Builds display and sharing details for a selected template from an intent extras bundle, copying
 * fields from the parcelled TemplateModel into immutable public fields.
 */
package com.norvenia.photolab.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvenia.photolab.utils.AppUtils;

public class TemplateInfo {

    public final String templateName;
    public final long templateId;
    public final boolean isPremium;
    public final boolean isNew;
    public final String text;
    public final String shareTitle;

    public TemplateInfo(Context context, Bundle extras) {

        // The class loader has to be set before getParcelable so the bundle can unparcel
        // TemplateModel; a missing template then fails fast with an exception.
        extras.setClassLoader(TemplateModel.class.getClassLoader());
        TemplateModel selectedTemplate = extras.getParcelable("template");
        if (selectedTemplate == null)
            throw new IllegalArgumentException("TemplateModel is null!");

        templateName = selectedTemplate.title;
        templateId = selectedTemplate.id;
        isPremium = selectedTemplate.isFaceDetect;
        isNew = selectedTemplate.isAnimated;

        // The text extra is read only when the template has text, so text stays null for templates
        // without it.
        text = selectedTemplate.hasText ? extras.getString(Intent.EXTRA_TEXT) : null;
        // The share title is a fixed string, and it is null when the context needs none.
        shareTitle = AppUtils.needShareTitle(context) ? "Photo Lab app" : null;
    }
}
