/*
 * Shares posts to a social network's app through the platform's ACTION_SEND intent. share limits
 * the intent to the network's package. If no activity there can take it, FAILURE is reported at
 * once; otherwise the intent is launched for a result using a request code specific to that
 * network. onActivityResult uses the code to tell which network answered, and reports OK as
 * SUCCESS and any other result as CANCEL. Subclasses receive every outcome through
 * onSocialMediaResponse. The class also offers the share-option bottom sheet and the shared
 * progress dialog.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.fragment.ShareOptionFragmentBottom;
import com.ce.android.base.app.util.CustomProgressDialog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base for screens that share to social networks. A post goes through the platform's share
 * intent aimed at the network's app; the outcome is reported to onSocialMediaResponse.
 */
public abstract class AbstractSocialShareBaseActivity extends AppCompatActivity {

    public enum SocialMediaType {
        FB, TWITTER
    }

    public enum SocialMediaResponseState {
        SUCCESS, CANCEL, FAILURE
    }

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    /**
     * These codes are how onActivityResult tells the networks apart, so subclasses must not use
     * them for their own requests.
     */
    private static final int REQUEST_SHARE_FACEBOOK = 7101;
    private static final int REQUEST_SHARE_TWITTER = 7102;

    public abstract void onSocialMediaResponse(SocialMediaType type, SocialMediaResponseState state);

    public void displaySocialShareDialog(ShareOptionFragmentBottom.ShareOptionActionListener listener) {
        ShareOptionFragmentBottom shareOptionFragmentBottom = new ShareOptionFragmentBottom();
        // The listener is set before show, so the sheet has it as soon as it appears.
        shareOptionFragmentBottom.setShareOptionActionListener(listener);
        shareOptionFragmentBottom.show(getSupportFragmentManager(), "shareOptionFragmentBottom");
    }

    public void publishToFacebook(String title, String description, Uri imageUri, String link) {
        // Plain string joining turns a null part into the word "null"; for example, with title
        // "Deal", description "50% off" and a null link the text is "Deal\n50% off\nnull".
        share(SocialMediaType.FB, FACEBOOK_PACKAGE, REQUEST_SHARE_FACEBOOK,
                title + "\n" + description + "\n" + link, imageUri);
    }

    /**
     * The consumer key and secret belong to the network's own API; the share intent does not need
     * them.
     */
    public void publishToTwitter(String consumerKey, String consumerSecret, String text, Uri imageUri, String link)
            throws MalformedURLException {
        // new URL(link) checks the link first; a malformed link throws MalformedURLException
        // before any intent is built.
        share(SocialMediaType.TWITTER, TWITTER_PACKAGE, REQUEST_SHARE_TWITTER,
                text + " " + new URL(link), imageUri);
    }

    private void share(SocialMediaType type, String packageName, int requestCode, String text, Uri imageUri) {
        // The package is set so the post goes straight to that network's app and no app chooser is
        // shown.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the receiving app read the content URI of the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // A null result means no activity in the network's package can take the intent, for
        // example when the app is not installed.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            onSocialMediaResponse(type, SocialMediaResponseState.FAILURE);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here and left to super and to subclasses.
        if (requestCode == REQUEST_SHARE_FACEBOOK || requestCode == REQUEST_SHARE_TWITTER) {
            // Only RESULT_OK counts as SUCCESS; RESULT_CANCELED and any other code become CANCEL,
            // so this path never reports FAILURE.
            onSocialMediaResponse(requestCode == REQUEST_SHARE_FACEBOOK ? SocialMediaType.FB : SocialMediaType.TWITTER,
                    resultCode == RESULT_OK ? SocialMediaResponseState.SUCCESS : SocialMediaResponseState.CANCEL);
        }
    }

    public void showCustomProgressDialog(String message) {
        // Uses the shared singleton dialog, so only one progress dialog is shown at a time.
        CustomProgressDialog.getInstance().showProgress(this, message);
    }

    public void closeCustomProgressDialog() {
        CustomProgressDialog.getInstance().hideProgress();
    }
}
