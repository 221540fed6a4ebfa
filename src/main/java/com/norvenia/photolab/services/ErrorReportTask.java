/*
 * Runnable that shows the stored exception through ErrorUtils with the DownloadToGallery context
 * and tag, so the error display can be scheduled as a task.
 */
package com.norvenia.photolab.services;

import com.norvenia.photolab.utils.ErrorUtils;

class ErrorReportTask implements Runnable {
    final DownloadToGallery gallery;
    final Exception exception;

    ErrorReportTask(DownloadToGallery gallery, Exception exception) {
        this.gallery = gallery;
        this.exception = exception;
    }

    @Override
    public void run() {
        ErrorUtils.showError(gallery, DownloadToGallery.TAG, exception);
    }
}
