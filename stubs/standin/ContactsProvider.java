// Stand-in for the phone's contacts provider (authority "contacts", the old Contacts API), kept in memory, for tests and the start run.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ContactsProvider extends ContentProvider {

	/** The key of the person's email address in the values given to insert. */
	public static final String EMAIL = "email";

	private static final Pattern EMAIL_ID_SELECTION = Pattern.compile("\\s*contact_methods\\._id\\s*=\\s*(\\d+)\\s*");

	private static class Person {
		long id;
		String name;
		Long emailId;
	}

	private static class Email {
		long id;
		long personId;
		String address;
	}

	private final List<Person> people = new ArrayList<>();
	private final List<Email> emails = new ArrayList<>();

	public ContactsProvider() {
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Stores a person (values: name, and optionally email) and returns content://contacts/people/ID. */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (!uri.equals(Contacts.People.CONTENT_URI)) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		Person person = new Person();
		person.id = people.size() + 1;
		person.name = values.getAsString(Contacts.People.NAME);
		// The extra email key stores an email in the same insert, which the real provider takes
		// only through contact_methods; ids here are list positions counted from 1.
		String address = values.getAsString(EMAIL);
		if (address != null) {
			Email email = new Email();
			email.id = emails.size() + 1;
			email.personId = person.id;
			email.address = address;
			emails.add(email);
			person.emailId = email.id;
		}
		people.add(person);
		return ContentUris.withAppendedId(Contacts.People.CONTENT_URI, person.id);
	}

	/**
	 * Answers content://contacts/people[/ID] with _id, name and primary_email, and
	 * content://contacts/contact_methods/email with the selection contact_methods._id=N with _id,
	 * person and data.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 1 && segments.size() <= 2 && segments.get(0).equals("people")) {
			Long id = segments.size() == 2 ? Long.valueOf(segments.get(1)) : null;
			// Projection, selectionArgs and sortOrder are ignored, so each row has these three
			// columns in insertion order whatever the caller asks.
			MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID, Contacts.People.NAME, Contacts.People.PRIMARY_EMAIL_ID});
			for (Person person : people) {
				if (id == null || id == person.id) {
					cursor.addRow(new Object[] {person.id, person.name, person.emailId});
				}
			}
			return cursor;
		}
		if (uri.equals(Contacts.ContactMethods.CONTENT_EMAIL_URI)) {
			Matcher matcher = selection == null ? null : EMAIL_ID_SELECTION.matcher(selection);
			// Only this one selection form works; the real provider accepts any SQL where clause.
			if (matcher == null || !matcher.matches()) {
				throw new IllegalArgumentException("Unsupported selection " + selection);
			}
			long id = Long.parseLong(matcher.group(1));
			MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID, Contacts.ContactMethods.PERSON_ID, Contacts.ContactMethods.DATA});
			for (Email email : emails) {
				if (email.id == id) {
					cursor.addRow(new Object[] {email.id, email.personId, email.address});
				}
			}
			return cursor;
		}
		throw new IllegalArgumentException("Unsupported uri " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update is not supported");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete is not supported");
	}
}
