/*
 * Closed set of immutable values a download reports: file errors, informational text, progress
 * counts, speed, and completion with an optional time. Each subclass implements value equality and
 * hashing over all of its fields, so results carrying the same data are interchangeable in
 * equality checks and hashed collections. Different subclasses never compare equal, because each
 * equals checks its own class.
 */
package app.download2;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public abstract class DownloadResult {

    /**
     * Failure with a required message and a cause that may be null.
     */
    public static final class FileError extends DownloadResult {

        public final Exception cause;

        public final String message;

        /**
         * Throws at once on a null message, while the cause is stored as given and may be null.
         */
        public FileError(String str, IOException iOException) {
            super();
            Intrinsics.checkNotNullParameter(str, "message");
            this.message = str;
            this.cause = iOException;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FileError)) {
                return false;
            }
            FileError fileError = (FileError) obj;
            // Intrinsics.areEqual is null-safe, so two errors with the same message and both
            // causes null are equal. Exception does not override equals, so two non-null causes
            // match only when they are the same instance, unless a subclass overrides it.
            return Intrinsics.areEqual(this.message, fileError.message) && Intrinsics.areEqual(this.cause, fileError.cause);
        }

        @Override
        public final int hashCode() {
            Exception exception = this.cause;
            // A null cause contributes 0, so message hash h with no cause gives 31*h.
            return (exception == null ? 0 : exception.hashCode()) + (this.message.hashCode() * 31);
        }

        @Override
        public final String toString() {
            return "ErrorFile(message=" + this.message + ", cause=" + this.cause + ")";
        }
    }

    /**
     * Plain status text, compared and hashed by its message alone.
     */
    public static final class Info extends DownloadResult {

        public final String message;

        public Info(String str) {
            super();
            Intrinsics.checkNotNullParameter(str, "message");
            this.message = str;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Info)) {
                return false;
            }
            return Intrinsics.areEqual(this.message, ((Info) obj).message);
        }

        @Override
        public final int hashCode() {
            return this.message.hashCode();
        }

        @Override
        public final String toString() {
            return "Info(message=" + this.message + ")";
        }
    }

    /**
     * Snapshot of an int progress value with two long totals; equality needs all three to match.
     */
    public static final class Progress extends DownloadResult {
        public final long downloadSumSize;
        public final long filesSumSize;
        public final int progress;

        public Progress(int i, long j, long j2) {
            super();
            this.progress = i;
            this.downloadSumSize = j;
            this.filesSumSize = j2;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Progress)) {
                return false;
            }
            Progress progress2 = (Progress) obj;
            return this.progress == progress2.progress && this.downloadSumSize == progress2.downloadSumSize && this.filesSumSize == progress2.filesSumSize;
        }

        @Override
        public final int hashCode() {
            int i = this.progress * 31;
            long j = this.downloadSumSize;
            // Folds each long into an int by XORing its upper and lower halves, as Long.hashCode
            // does. For example, progress 50 with downloadSumSize 4294967297 (high 1, low 1) folds
            // that total to 0, giving (1550+0)*31 = 48050 before the folded filesSumSize is added.
            int i2 = (i + ((int) (j ^ (j >>> 32)))) * 31;
            long j2 = this.filesSumSize;
            return i2 + ((int) (j2 ^ (j2 >>> 32)));
        }

        @Override
        public final String toString() {
            return "Progress(progress=" + this.progress + ", downloadSumSize=" + this.downloadSumSize + ", filesSumSize=" + this.filesSumSize + ")";
        }
    }

    public static final class Speed extends DownloadResult {
        public final long speed;

        public Speed(long j) {
            super();
            this.speed = j;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Speed)) {
                return false;
            }
            return this.speed == ((Speed) obj).speed;
        }

        @Override
        public final int hashCode() {
            long j = this.speed;
            // Same upper-XOR-lower fold as Long.hashCode, so a speed of 1 hashes to 1.
            return (int) (j ^ (j >>> 32));
        }

        @Override
        public final String toString() {
            return "Speed(speed=" + this.speed + ")";
        }
    }

    /**
     * Completion with an optional time; a null time hashes to 0.
     */
    public static final class Success extends DownloadResult {

        public final Long time;

        public Success() {
            // The no-argument form records a time of 0, not null, so Success() and Success(null)
            // are not equal.
            this(0L);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Success)) {
                return false;
            }
            return Intrinsics.areEqual(this.time, ((Success) obj).time);
        }

        @Override
        public final int hashCode() {
            Long l = this.time;
            if (l == null) {
                return 0;
            }
            return l.hashCode();
        }

        @Override
        public final String toString() {
            return "Success(time=" + this.time + ")";
        }

        public Success(Long l) {
            super();
            this.time = l;
        }
    }

    /**
     * Same shape as Success but a distinct type, so a Success and a SuccessFile with equal times
     * are still unequal.
     */
    public static final class SuccessFile extends DownloadResult {

        public final Long time;

        public SuccessFile() {
            // As with Success, the no-argument form stores 0 rather than null.
            this(0L);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SuccessFile)) {
                return false;
            }
            return Intrinsics.areEqual(this.time, ((SuccessFile) obj).time);
        }

        @Override
        public final int hashCode() {
            Long l = this.time;
            if (l == null) {
                return 0;
            }
            return l.hashCode();
        }

        @Override
        public final String toString() {
            return "SuccessFile(time=" + this.time + ")";
        }

        public SuccessFile(Long l) {
            super();
            this.time = l;
        }
    }
}
