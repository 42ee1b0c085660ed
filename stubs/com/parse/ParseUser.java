// Stand-in for com.parse.ParseUser (Parse SDK): accounts kept in the on-device Parse store; the current user and its session stay in the store.
package com.parse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

@ParseClassName("_User")
public class ParseUser extends ParseObject {
    private static ParseUser current;

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        // The SHA-256 hex of the password is kept as an ordinary field, so getString("password")
        // returns it; the real SDK never lets a password be read back.
        put("password", hash(password));
    }

    public String getSessionToken() {
        return this == current ? ParseStore.get().session("sessionToken") : null;
    }

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes())) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ParseUser byField(String key, String value) throws ParseException {
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereEqualTo(key, value);
        java.util.List<ParseUser> found = query.find();
        return found.isEmpty() ? null : found.get(0);
    }

    private static void becomeCurrent(ParseUser user) {
        ParseStore.get().setSession("currentUser", user.getObjectId());
        ParseStore.get().setSession("sessionToken", "r:" + UUID.randomUUID().toString().replace("-", ""));
        current = user;
    }

    public static ParseUser getCurrentUser() {
        String id = ParseStore.get().session("currentUser");
        if (id == null) return current = null;
        if (current == null || !id.equals(current.getObjectId())) current = (ParseUser) ParseStore.get().find(id, "_User", ParseUser.class);
        return current;
    }

    public void signUp() throws ParseException {
        // Only the username is checked here. The real SDK rejects a blank username or password,
        // and the server also refuses an email already in use.
        if (byField("username", getUsername()) != null) throw new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this username.");
        save();
        becomeCurrent(this);
    }

    public void signUpInBackground(SignUpCallback callback) {
        ParseException error = null;
        try {
            // Runs on the calling thread and calls back before returning, as every InBackground
            // method here does. The SDK works in the background and calls back on the main thread.
            signUp();
        } catch (ParseException e) {
            error = e;
        }
        callback.done(error);
    }

    public static ParseUser logIn(String username, String password) throws ParseException {
        ParseUser user = byField("username", username);
        if (user == null || !hash(password).equals(user.getString("password"))) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.");
        becomeCurrent(user);
        return user;
    }

    public static void logInInBackground(String username, String password, LogInCallback callback) {
        try {
            callback.done(logIn(username, password), null);
        } catch (ParseException e) {
            callback.done(null, e);
        }
    }

    public static void logOut() {
        ParseStore.get().setSession("currentUser", null);
        ParseStore.get().setSession("sessionToken", null);
        current = null;
    }

    public static void logOutInBackground(LogOutCallback callback) {
        logOut();
        callback.done(null);
    }

    /** Without a mail service here, a reset only checks that an account has this email. */
    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
        ParseException error = null;
        try {
            if (byField("email", email) == null) error = new ParseException(ParseException.EMAIL_NOT_FOUND, "No user found with email " + email + ".");
        } catch (ParseException e) {
            error = e;
        }
        callback.done(error);
    }

    /** Sessions here are always revocable ("r:" tokens). */
    public static void enableRevocableSessionInBackground() {
    }
}
