// Compiles Kotlin (+ reads Java sources) with kotlin-compiler-embeddable in a forked JVM, with the
// kotlin-android-extensions compiler plugin. Run by gmavenplus-plugin; execution id "kotlin-compile"
// (phase compile, before javac) or "kotlin-test-compile" (phase test-compile, before javac).
// Why not kotlin-maven-plugin: it runs the unshaded kotlin-compiler, which can't load the published
// kotlin-android-extensions plugin (built against kotlin-compiler-embeddable's relocated
// org.jetbrains.kotlin.com.intellij.*), and its output directory can't be moved off target/classes.
boolean test = mojoExecution.executionId.contains('test')
def props = project.properties
File basedir = project.basedir
File classesDir = new File(test ? project.build.testOutputDirectory : project.build.outputDirectory)
// kotlinc must not write into a directory that is also on its class path: it then fails to resolve
// nested classes (Outer$Inner) read from class files in that directory ("cannot access
// 'androidx.core.view.KeyEventDispatcher.Component' which is a supertype of ..."). The AAR and R classes
// lie in target/classes, so compile to a directory of its own and copy the result over.
File out = new File(project.build.directory, test ? 'kotlin-test-classes' : 'kotlin-classes')
List<String> classpath = (test ? project.testClasspathElements : project.compileClasspathElements)
        .findAll { new File(it).exists() }
// Kotlin 1.7 can't parse the .kotlin_module files of libraries built with Kotlin 2.x (with
// -Xskip-metadata-version-check it crashes: "Protocol message contained an invalid tag (zero)";
// seen with com.google.testparameterinjector, a Robolectric dependency). Give kotlinc a copy of such a
// jar without META-INF/*.kotlin_module (only their top-level Kotlin functions become invisible).
def tooNew = { InputStream ins ->
    def d = new DataInputStream(ins)
    int n = d.readInt()
    n > 0 && d.readInt() >= 2
}
File cpCache = new File(project.build.directory, 'kotlinc-cp')
classpath = classpath.collect { String e ->
    File f = new File(e)
    if (!f.isFile() || !e.endsWith('.jar')) return e
    boolean bad = false
    new java.util.zip.ZipFile(f).withCloseable { zf ->
        zf.entries().findAll { it.name.startsWith('META-INF/') && it.name.endsWith('.kotlin_module') }.each { ze ->
            zf.getInputStream(ze).withCloseable { if (tooNew(it)) bad = true }
        }
    }
    if (!bad) return e
    File copy = new File(cpCache, f.name)
    if (!copy.isFile() || copy.lastModified() < f.lastModified()) {
        cpCache.mkdirs()
        new java.util.zip.ZipFile(f).withCloseable { zf ->
            new java.util.zip.ZipOutputStream(new FileOutputStream(copy)).withCloseable { zos ->
                zf.entries().each { ze ->
                    if (ze.isDirectory() || (ze.name.startsWith('META-INF/') && ze.name.endsWith('.kotlin_module'))) return
                    zos.putNextEntry(new java.util.zip.ZipEntry(ze.name)); zos << zf.getInputStream(ze); zos.closeEntry()
                }
            }
        }
    }
    log.info("kotlinc: ${f.name} has Kotlin 2.x module metadata; using a copy without it")
    copy.path
}
// Source roots: main code and the stand-ins in stubs/; the files listed in build/excluded-sources.txt
// (paths from the project root, one a line, # comments) don't compile yet and are left out.
List<File> roots = (test ? ['src/test/kotlin', 'src/test/java'] : ['src/main/kotlin', 'src/main/java', 'stubs'])
        .collect { new File(basedir, it) }.findAll { it.isDirectory() }
File excludedList = new File(basedir, props['android.excludedSources'] ?: 'build/excluded-sources.txt')
Set<String> excluded = (!test && excludedList.isFile()) ?
        excludedList.readLines('UTF-8').collect { it.trim() }.findAll { it && !it.startsWith('#') } as Set : [] as Set
List<File> sources = []
roots.each { d -> d.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
    if (!(basedir.toPath().relativize(f.toPath()).toString().replace('\\', '/') in excluded)) sources << f
} }
sources.sort()
log.info("kotlinc: ${sources.size()} source files (${excluded.size()} listed as left out)")
if (!sources) { log.info("kotlinc: no sources"); return }
boolean anyKotlin = sources.any { it.name.endsWith('.kt') }

def compilerJars = pluginArtifacts.findAll {
    it.groupId in ['org.jetbrains.kotlin', 'org.jetbrains.intellij.deps', 'org.jetbrains', 'net.java.dev.jna'] &&
            it.artifactId != 'kotlin-android-extensions'
}.collect { it.file.path }
File kae = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }?.file
String resDirs = (props['android.resDirs'] ?: 'src/main/res').split(/[,\s]+/).findAll { it }
        .collect { new File(basedir, it).path }.join(';')

List<String> common = ['-classpath', classpath.join(File.pathSeparator),
                       '-no-stdlib', '-no-reflect',
                       '-jvm-target', props['kotlin.jvmTarget'] ?: '1.8',
                       '-module-name', project.artifactId + (test ? '_test' : ''),
                       // android-all 15 bundles a Kotlin 1.9 stdlib (META-INF/*.kotlin_module)
                       '-Xskip-metadata-version-check']
if (test) common += ["-Xfriend-paths=${project.build.outputDirectory}".toString()]
if (kae) {
    common += ["-Xplugin=${kae.path}".toString(),
               '-P', "plugin:org.jetbrains.kotlin.android:package=${props['android.package']}".toString(),
               '-P', "plugin:org.jetbrains.kotlin.android:variant=main;${resDirs}".toString(),
               '-P', 'plugin:org.jetbrains.kotlin.android:experimental=true']
}
common += (props['kotlin.extraArgs'] ?: '').split(/\s+/).findAll { it }

String java = new File(System.getProperty('java.home'), 'bin/java').path
def runKotlinc = { List<String> args, String name, List<String> jvmArgs ->
    File argFile = new File(project.build.directory, name)
    argFile.text = args.collect { '"' + it.replace('\\', '\\\\').replace('"', '\\"') + '"' }.join('\n')
    def cmd = [java, "-Xmx${props['kotlin.compiler.heap'] ?: '3g'}".toString(), '-Xss4m'] + jvmArgs +
            ['-cp', compilerJars.join(File.pathSeparator),
             'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', "@${argFile.path}".toString()]
    long t0 = System.currentTimeMillis()
    int warnings = 0
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    proc.inputStream.eachLine('UTF-8') { line ->
        if (line.contains('error:') || line.startsWith('exception:')) log.error(line)
        else if (line.contains('warning:')) { warnings++; log.debug(line) }
        else log.info(line)
    }
    int rc = proc.waitFor()
    if (rc != 0) throw new IllegalStateException("kotlinc failed (exit ${rc}); arguments in ${argFile}")
    log.info("kotlinc: ${name} done in ${(System.currentTimeMillis() - t0) / 1000} s, ${warnings} warnings (mvn -X shows them)")
}

out.deleteDir(); out.mkdirs()
if (anyKotlin) runKotlinc(['-d', out.path] + common + sources.collect { it.path }, test ? 'kotlinc-test.args' : 'kotlinc.args', [])
int copied = 0
out.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
    File dest = new File(classesDir, out.toPath().relativize(f.toPath()).toString())
    dest.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
    copied++
}
log.info("kotlinc: ${copied} class files copied to ${classesDir.name}/")

// ---- javac, in-process, on the same file list (maven-compiler-plugin can't read the list) ----
List<File> javaSources = sources.findAll { it.name.endsWith('.java') }
if (javaSources) {
    def jc = javax.tools.ToolProvider.getSystemJavaCompiler()
    def fm = jc.getStandardFileManager(null, null, java.nio.charset.StandardCharsets.UTF_8)
    String cp = ([classesDir.path, out.path] + classpath).join(File.pathSeparator)
    def opts = ['-nowarn', '-encoding', 'UTF-8', '--release', props['java.release'] ?: '11', '-proc:none',
                '-Xmaxerrs', '1000', '-cp', cp, '-d', classesDir.path]
    long t0 = System.currentTimeMillis()
    def diags = new javax.tools.DiagnosticCollector()
    boolean ok = jc.getTask(null, fm, diags, opts, null, fm.getJavaFileObjectsFromFiles(javaSources)).call()
    fm.close()
    diags.diagnostics.findAll { it.kind == javax.tools.Diagnostic.Kind.ERROR }.each {
        log.error("${it.source?.name}:${it.lineNumber}: error: ${it.getMessage(null)}")
    }
    if (!ok) throw new IllegalStateException("javac failed")
    log.info("javac: ${javaSources.size()} Java files compiled in ${(System.currentTimeMillis() - t0) / 1000} s")
}
