package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads contact photos from the phone's contacts.
 */
public final class ContactReader {

    private ContactReader() {
    }

    /**
     * Reads the photo of a contact.
     * @param contentResolver The resolver to query the contacts with.
     * @param contactsReference A contact lookup key, or a contact lookup uri.
     * @return The photo, or null when there is no such contact or it has no photo.
     */
    public static Bitmap readContactPhoto(ContentResolver contentResolver,
            String contactsReference) {
        Uri lookupUri = contactsReference.startsWith(ContentResolver.SCHEME_CONTENT)
                ? Uri.parse(contactsReference)
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                        contactsReference);
        Uri contactUri = ContactsContract.Contacts.lookupContact(contentResolver, lookupUri);
        if (contactUri == null) {
            AhaLog.d("No contact for %s.", contactsReference);
            return null;
        }
        try (InputStream in =
                ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            AhaLog.d(e, "Could not read the photo of %s.", contactsReference);
            return null;
        }
    }
}
