package app.passwords

/** A saved account password in the passwords list. */
class PasswordEntry(val value: String)
