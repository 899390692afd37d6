/*
 * Stand-in for the javadoc host of the old doclet API (com.sun.javadoc), which no JDK here has:
 * a doclet for the JDK's own javadoc tool that builds the stand-in RootDoc from what javadoc
 * parsed and hands it to BldUtEJBIntfDoclet.start, as the old host did.
 */
package javadochost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Type;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * Use: javadoc -doclet javadochost.LegacyDocletHost -docletpath CLASSPATH
 * -ejbintfsrc SRC -ejbintftgt TGT SOURCES...
 */
public class LegacyDocletHost implements Doclet {

  static final String LEGACY_DOCLET = "org.renvotro.BuildUtilities.BldUtEJBIntfDoclet";

  private final List<String[]> alOptions = new ArrayList<String[]>();
  private DocletEnvironment env;

  public void init(Locale locale, Reporter reporter) {
  }

  public String getName() {
    return "LegacyDocletHost";
  }

  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latest();
  }

  public Set<? extends Option> getSupportedOptions() {
    return Set.of(option("-ejbintfsrc"), option("-ejbintftgt"));
  }

  private Option option(final String szName) {
    return new Option() {
      public int getArgumentCount() { return 1; }
      public String getDescription() { return szName + " directory"; }
      public Option.Kind getKind() { return Option.Kind.STANDARD; }
      public List<String> getNames() { return List.of(szName); }
      public String getParameters() { return "dir"; }
      public boolean process(String szOption, List<String> alArgs) {
        alOptions.add(new String[] {szOption, alArgs.get(0)});
        return true;
      }
    };
  }

  public boolean run(DocletEnvironment env) {
    this.env = env;
    final List<ClassDoc> alClasses = new ArrayList<ClassDoc>();
    for (TypeElement te : ElementFilter.typesIn(env.getIncludedElements())) {
      // Only elements of kind CLASS reach classes(), so interfaces, enums and annotation types are
      // left out, unlike the old javadoc host, whose RootDoc.classes() also gave the included
      // interfaces.
      if (te.getKind() == ElementKind.CLASS) {
        alClasses.add(classDoc(te));
      }
    }
    RootDoc root = new RootDoc() {
      // This holds only the -ejbintfsrc and -ejbintftgt pairs recorded by process above, each as
      // {option, dir}, while the old host's options() gave every command-line option, -doclet and
      // -docletpath included.
      public String[][] options() { return alOptions.toArray(new String[0][]); }
      public ClassDoc[] classes() { return alClasses.toArray(new ClassDoc[0]); }
    };
    try {
      return (Boolean) Class.forName(LEGACY_DOCLET).getMethod("start", RootDoc.class).invoke(null, root);
    } catch (Exception eE) {
      throw new RuntimeException(eE);
    }
  }

  // ======================================== Stand-in docs over javadoc's elements

  private String comment(Element e) {
    String sz = env.getElementUtils().getDocComment(e);
    return (sz == null) ? "" : sz;
  }

  private ClassDoc classDoc(final TypeElement te) {
    return new ClassDoc() {
      public String name() { return te.getSimpleName().toString(); }
      public String getRawCommentText() { return comment(te); }
      public MethodDoc[] methods() {
        List<MethodDoc> al = new ArrayList<MethodDoc>();
        for (ExecutableElement ee : ElementFilter.methodsIn(te.getEnclosedElements())) {
          if (env.isIncluded(ee)) {
            al.add(methodDoc(ee));
          }
        }
        return al.toArray(new MethodDoc[0]);
      }
      public PackageDoc containingPackage() {
        final PackageElement pe = env.getElementUtils().getPackageOf(te);
        return () -> pe.getQualifiedName().toString();
      }
      public String toString() { return te.getQualifiedName().toString(); }
    };
  }

  private MethodDoc methodDoc(final ExecutableElement ee) {
    return new MethodDoc() {
      public String name() { return ee.getSimpleName().toString(); }
      public String getRawCommentText() { return comment(ee); }
      public Type returnType() { return type(ee.getReturnType()); }
      public Parameter[] parameters() {
        List<Parameter> al = new ArrayList<Parameter>();
        for (final VariableElement ve : ee.getParameters()) {
          al.add(new Parameter() {
            public String typeName() { return ve.asType().toString(); }
            public String name() { return ve.getSimpleName().toString(); }
          });
        }
        return al.toArray(new Parameter[0]);
      }
      public ClassDoc[] thrownExceptions() {
        List<ClassDoc> al = new ArrayList<ClassDoc>();
        for (TypeMirror tm : ee.getThrownTypes()) {
          if (tm.getKind() == TypeKind.DECLARED) {
            al.add(classDoc((TypeElement) ((DeclaredType) tm).asElement()));
          }
        }
        return al.toArray(new ClassDoc[0]);
      }
    };
  }

  private static Type type(TypeMirror tm) {
    StringBuilder szbDim = new StringBuilder();
    while (tm.getKind() == TypeKind.ARRAY) {
      szbDim.append("[]");
      tm = ((ArrayType) tm).getComponentType();
    }
    final String szName = tm.toString();
    final String szDim = szbDim.toString();
    return new Type() {
      public String dimension() { return szDim; }
      public String toString() { return szName + szDim; }
    };
  }
}
