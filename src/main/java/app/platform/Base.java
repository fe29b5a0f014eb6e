package app.platform;

/** Common base of the platform helpers (Compat). */
public abstract class Base {
}
