/*
 * One class serving two roles chosen by constructor, with $arity recording which. Built from
 * LocalSettingsImpl, invoke is a Koin factory body: it returns the TestEnvironment or
 * ProdEnvironment binding as a BaseEnvironment, checking isTestServer on each call. Built from an
 * ErrorListener, invoke adapts a file-visit error callback. The wrapped listener decides, and a
 * TERMINATE answer aborts by throwing.
 */
package app.di;

import function.ErrorListener;

import com.solmelia.eru.services.LocalSettingsImpl;

import runtime.BaseFunction;
import runtime.ClassRef;

import java.io.File;
import java.io.IOException;

import lang.Unit;

import files.FileVisitAction;
import files.FileVisitTerminatedException;

import app.config.TestEnvironment;
import app.config.ProdEnvironment;

import intrinsics.KotlinIntrinsics;

import environment.BaseEnvironment;

import scope.ScopeInstance;

import parameter.ParametersHolder;

public final class FileErrorHandler extends BaseFunction implements ErrorListener {
    public final int $arity;
    /**
     * Holds either the LocalSettingsImpl or the ErrorListener. Each branch casts it back to the
     * type its constructor stored, so this pairing with $arity must stay in step.
     */
    public final Object delegate;

    public FileErrorHandler(ErrorListener listener) {
        super(2);
        this.$arity = 1;
        this.delegate = listener;
    }

    public FileErrorHandler(LocalSettingsImpl settings) {
        super(2);
        this.$arity = 0;
        this.delegate = settings;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.$arity) {
            case 0: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$factory");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return ((LocalSettingsImpl) this.delegate).isTestServer() ? (BaseEnvironment) scope.get(ClassRef.toKClass(TestEnvironment.class), null, null) : (BaseEnvironment) scope.get(ClassRef.toKClass(ProdEnvironment.class), null, null);
            }
            default: {
                File file = (File) arg0;
                IOException e = (IOException) arg1;
                KotlinIntrinsics.checkNotNullParameter(file, "f");
                KotlinIntrinsics.checkNotNullParameter(e, "e");
                if ((FileVisitAction) ((ErrorListener) this.delegate).invoke(file, e) == FileVisitAction.TERMINATE) {
                    // Any answer other than TERMINATE returns Unit normally. The thrown exception
                    // carries the file whose error caused the stop.
                    throw sneakyThrow(new FileVisitTerminatedException(file));
                }
                return Unit.INSTANCE;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so no check runs and the exception leaves exactly as given even
        // though it is not declared.
        throw (T) thrown;
    }
}
