// Run by gmavenplus-plugin (goal execute, phase generate-sources) with `project`, `session`, `log` bound.
// 1. Unpacks every resolved dependency of type aar into target/aar/<groupId>_<artifactId>/.
// 2. Points that Maven artifact at the AAR's classes.jar and gives it a jar-like handler, so that every
//    later plugin that asks Maven for its class path (kotlin, javac, surefire, exec) gets classes.jar.
// 3. Runs Debian's aapt (v1) over src/main/res + every AAR's res/ (but those of the pom property
//    android.classesOnlyAars, whose code alone is used), writing R.java for the app package,
//    the extra project packages and each AAR's package, plus the resource APK for Robolectric.
//    Numeric ids keep the values of src/main/java/com/example/other/R$id.java (a superset of config's, same
//    values): a values/public.xml is written from it under target/ at each build and handed to aapt.
// 4. Writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties
def aarRoot = new File(target, 'aar')
def t0 = System.currentTimeMillis()

def jarHandler = new DefaultArtifactHandler('aar')
jarHandler.extension = 'aar'
jarHandler.language = 'java'
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    def z = new ZipFile(zip)
    try {
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> z.getInputStream(e).withStream { is -> os << is } }
        }
    } finally { z.close() }
}

// aapt v1 does not read these things that newer AARs' values XML contain:
//  - <id name="x"/> (aapt2 syntax) -> rewritten as <item type="id" name="x"/>
//  - the same <attr> twice in one <declare-styleable> -> the second one dropped
//  - a format on a framework attr in a <declare-styleable> (constraintlayout 2.x: android:alpha) -> format dropped
def fixValuesXml = { File f ->
    def dbf = DocumentBuilderFactory.newInstance()
    dbf.namespaceAware = true
    def doc = dbf.newDocumentBuilder().parse(f)
    def changed = false
    def ids = doc.documentElement.getElementsByTagName('id')
    (0..<ids.length).collect { ids.item(it) }.each { el ->
        def item = doc.createElement('item')
        item.setAttribute('type', 'id')
        item.setAttribute('name', el.getAttribute('name'))
        el.parentNode.replaceChild(item, el)
        changed = true
    }
    def styleables = doc.documentElement.getElementsByTagName('declare-styleable')
    (0..<styleables.length).collect { styleables.item(it) }.each { ds ->
        def seen = [:]
        def kids = ds.childNodes
        (0..<kids.length).collect { kids.item(it) }.findAll { it.nodeName == 'attr' }.each { at ->
            def n = at.getAttribute('name')
            if (n.startsWith('android:') && at.hasAttribute('format')) { at.removeAttribute('format'); changed = true }
            if (seen.containsKey(n)) {
                // keep the one that carries a format or enum/flag children
                def prev = seen[n]
                if (!prev.hasAttribute('format') && !prev.hasChildNodes() && (at.hasAttribute('format') || at.hasChildNodes())) {
                    ds.removeChild(prev); seen[n] = at
                } else ds.removeChild(at)
                changed = true
            } else seen[n] = at
        }
    }
    if (changed) {
        def tf = TransformerFactory.newInstance().newTransformer()
        tf.transform(new DOMSource(doc), new StreamResult(f))
    }
    return changed
}

def resDirs = []
def aarPackages = [] as LinkedHashSet
def aars = project.artifacts.findAll { it.type == 'aar' }
def classesOnly = (props['android.classesOnlyAars'] ?: '').split(',').collect { it.trim() }.findAll { it }
aars.each { a ->
    def dest = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    def stamp = new File(dest, '.unpacked-from')
    def src = a.file.canonicalPath + " fixups-v2"
    if (!stamp.exists() || stamp.text != src) {
        dest.deleteDir(); dest.mkdirs()
        unzip(a.file, dest)
        def resD = new File(dest, 'res')
        if (resD.directory) resD.eachDir { d ->
            if (d.name.startsWith('values')) d.eachFileMatch(~/.*\.xml/) { f -> if (fixValuesXml(f)) log.info("aapt v1 fix-up: ${f}") }
        }
        stamp.text = src
    }
    def classes = new File(dest, 'classes.jar')
    if (!classes.exists()) throw new IllegalStateException("no classes.jar in ${a}")
    def libs = new File(dest, 'libs')
    if (libs.directory && libs.listFiles().any { it.name.endsWith('.jar') })
        log.warn("AAR ${a} has libs/*.jar that this script does not put on the class path")
    a.file = classes
    a.artifactHandler = jarHandler
    if (classesOnly.contains("${a.groupId}:${a.artifactId}".toString())) return
    def res = new File(dest, 'res')
    if (res.directory && res.list().length > 0) resDirs << res
    // an R class is needed only for an AAR whose R.txt lists something (its code reads its own R)
    def rTxt = new File(dest, 'R.txt')
    def m = (new File(dest, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)
    if (m.find() && rTxt.exists() && rTxt.length() > 0) aarPackages << m.group(1)
}
log.info("AARs on the class path: ${aars.size()}, with res/: ${resDirs.size()}")

// ---- aapt ----
def genDir = new File(target, 'generated-sources/aapt')
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def extra = (props['android.extraPackages'].split(':') as List) + (aarPackages as List)
extra = extra.unique().findAll { it != props['android.package'] }
genDir.deleteDir(); genDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path,
           '-I', props['aapt.frameworkRes'],
           '-J', genDir.path,
           '-F', apk.path,
           '--custom-package', props['android.package'],
           '--extra-packages', extra.join(':')]
// aapt v1 fails on a layout that names @id/x before the @+id/x that defines it (aapt2 accepts that,
// e.g. material 1.4.0 material_clock_period_toggle.xml), so every @+id found is also declared in an ids.xml
def idNames = new TreeSet()
([appRes] + resDirs).each { r ->
    r.eachFileRecurse { f -> if (f.name.endsWith('.xml')) (f.text =~ /@\+id\/([A-Za-z0-9_.]+)/).each { idNames << it[1] } }
}
// the hand-written R$id.java is the one source of the pinned id numbers
def pinned = [:] as LinkedHashMap
(new File(base, 'src/main/java/com/example/other/R$id.java').text =~ /public static final int (\w+)\s*=\s*(\d+);/).each {
    pinned[it[1]] = Integer.parseInt(it[2])
}
idNames.addAll(pinned.keySet())
def idsRes = new File(target, 'aapt-ids/res')
new File(idsRes, 'values').mkdirs()
new File(idsRes, 'values/ids.xml').text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
    idNames.collect { "  <item type=\"id\" name=\"${it}\"/>" }.join('\n') + '\n</resources>\n'
new File(idsRes, 'values/public.xml').text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
    pinned.collect { n, v -> "  <public type=\"id\" name=\"${n}\" id=\"0x${Integer.toHexString(v)}\"/>" }.join('\n') + '\n</resources>\n'
([appRes] + resDirs + [idsRes]).each { cmd << '-S' << it.path }
// the app's assets (country_dail_code.json, enter_room_animation.svga) go into the resource APK too
def appAssets = new File(base, 'src/main/assets')
if (appAssets.isDirectory()) cmd << '-A' << appAssets.path
new File(target, 'aapt-command.txt').text = cmd.join(' ') + '\n'
def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = p.inputStream.text
def rc = p.waitFor()
if (out.trim()) log.info("aapt: " + out.trim())
if (rc != 0) throw new IllegalStateException("aapt failed with exit code ${rc}")
project.addCompileSourceRoot(genDir.path)

// ---- Robolectric build-system API file ----
def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.canonicalPath}
android_resource_apk=${apk.canonicalPath}
android_custom_package=${props['android.package']}
"""
log.info("aar.groovy done in ${System.currentTimeMillis() - t0} ms; R.java for ${extra.size() + 1} packages")
