package app.download2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.ralnetix.launcher.downloader.Downloader", f = "Downloader.kt", l = 250, m = "finishDownloadFile")
public final class FinishDownloadFileState extends ContinuationImpl {
    public final Downloader _this;
    public Downloader downloader;
    public String fileName;
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;
    public int state;

    public FinishDownloadFileState(Downloader _this, Continuation<? super FinishDownloadFileState> continuation) {
        super((Continuation) continuation);
        this._this = _this;
    }

    /**
     * Stores the resumed value and sets the top bit of state to flag a resumption before
     * re-entering finishDownloadFile with the saved file name.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this._this.finishDownloadFile(this.fileName, this);
    }
}
