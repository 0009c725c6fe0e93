// gmavenplus 'execute' in generate-sources (runs after Maven resolved the project's own deps).
// 1. Google POMs omit <type>aar</type>, so AARs are declared in the pom with exclusions *:* and their
//    transitive closure is collected here (Maven nearest-wins + <dependencyManagement>), each node fetched
//    as .aar or .jar according to its POM <packaging>.
// 2. Every AAR is unpacked to target/aar/<g>__<a>; its classes.jar becomes the artifact file, so javac and
//    surefire put it on the compile and test classpaths.
// 3. aapt (Android 10, Debian) builds target/resources.apk + R.java for the app and every library package.
// 4. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.resolution.ArtifactRequest

def build = new File(project.build.directory)
def aarRoot = new File(build, 'aar')
def rDir = new File(build, 'generated-sources/r')
def apk = new File(build, 'resources.apk')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')

def unzip = { File zip, File dest ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def f = new File(dest, e.name); f.parentFile.mkdirs()
            f.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}
// aapt2-only syntax in AAR res that Android-10 aapt1 rejects
def fixRes = { File res ->
    res.eachDirMatch(~/values.*/) { d ->
        d.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.getText('UTF-8')
            def u = t.replaceAll(/<id\s+name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')           // <id name=".."/>
                     .replaceAll(/<attr\b[^>]*name="android:[^>]*>/) { m -> m.replaceAll(/\s+format="[^"]*"/, '') } // format on android: attr refs
            if (u != t) f.write(u, 'UTF-8')
        }
    }
    res.eachDirMatch(~/(layout|menu|xml).*/) { d ->     // aapt1 needs @+id for forward references
        d.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.getText('UTF-8'); def u = t.replace('"@id/', '"@+id/')
            if (u != t) f.write(u, 'UTF-8')
        }
    }
}
def handler = { String type, boolean cp ->
    def h = new DefaultArtifactHandler(type); h.extension = type; h.language = 'java'; h.addedToClasspath = cp; h
}
def aarHandler = handler('aar', true)

// ---- 1. transitive closure of the aar-typed direct dependencies
def repoSystem = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def aDep = { g, a, v, scope -> new org.eclipse.aether.graph.Dependency(
        new org.eclipse.aether.artifact.DefaultArtifact(g, a, '', 'jar', v), scope) }
def newCollect = { Map pins ->
    def c = new CollectRequest()
    c.repositories = project.remoteProjectRepositories
    project.dependencies.findAll { it.type == 'aar' }.each { c.addDependency(aDep(it.groupId, it.artifactId, it.version, 'compile')) }
    pins.each { k, v -> def (g, a) = k.split(':'); c.addManagedDependency(aDep(g, a, v, 'compile')) }
    c
}
def walk = { root ->   // visits each node once (the unresolved graph may share nodes)
    def seen = Collections.newSetFromMap(new IdentityHashMap()); def out = []; def stack = [root]
    while (stack) { def n = stack.remove(stack.size() - 1); if (seen.add(n)) { out << n; n.children.reverseEach { stack << it } } }
    out
}
// Gradle semantics: the highest version requested anywhere wins (Maven's nearest-wins picks e.g.
// lifecycle 2.0.0 and breaks appcompat 1.3). <dependencyManagement> entries still override.
def userPins = (project.dependencyManagement?.dependencies ?: []).collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it.version] }
def dirty = new org.eclipse.aether.DefaultRepositorySystemSession(rs)
dirty.dependencyGraphTransformer = null
def highest = [:]
walk(repoSystem.collectDependencies(dirty, newCollect(userPins)).root).findAll { it.dependency }.each { n ->
    def k = "${n.artifact.groupId}:${n.artifact.artifactId}".toString()
    if (!highest[k] || new org.apache.maven.artifact.versioning.ComparableVersion(n.artifact.version) >
                       new org.apache.maven.artifact.versioning.ComparableVersion(highest[k])) highest[k] = n.artifact.version
}
highest.putAll(userPins)
def collect = newCollect(highest)
def nodes = walk(repoSystem.collectDependencies(rs, collect).root)
def resolved = new LinkedHashSet(project.artifacts)
def byKey = resolved.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it] }
nodes.findAll { it.dependency != null }.each { n ->
    def g = n.artifact.groupId, id = n.artifact.artifactId
    def key = "${g}:${id}".toString()
    def version = highest[key] ?: n.artifact.version      // a POM may say <type>aar</type>: same GA, other key
    if (byKey.containsKey(key)) {
        if (byKey[key].version != version && !project.dependencies.any { "${it.groupId}:${it.artifactId}" == key })
            log.warn("android: ${key} ${version} wanted by an Android library, project already has ${byKey[key].version}")
        return
    }
    def resolve = { String ext -> repoSystem.resolveArtifact(rs, new ArtifactRequest(
            new org.eclipse.aether.artifact.DefaultArtifact(g, id, '', ext, version), collect.repositories, null)).artifact.file }
    def packaging = new groovy.xml.XmlSlurper().parse(resolve('pom')).packaging.text() ?: 'jar'
    def ext = packaging == 'aar' ? 'aar' : 'jar'
    def ma = new org.apache.maven.artifact.DefaultArtifact(g, id, version, 'compile', ext, null, handler(ext, true))
    ma.file = resolve(ext)
    resolved << ma
    byKey[key] = ma
}

// ---- 2. unpack AARs, classes.jar onto the classpath
def resDirs = []
def pkgs = new LinkedHashSet<String>()
resolved.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}__${a.artifactId}")
    def aarFile = a.file.name.endsWith('.aar') ? a.file : null
    if (aarFile && (!new File(dir, 'AndroidManifest.xml').exists() || aarFile.lastModified() > dir.lastModified())) {
        dir.deleteDir()
        unzip(aarFile, dir)
        if (new File(dir, 'res').isDirectory()) fixRes(new File(dir, 'res'))
    }
    def cj = new File(dir, 'classes.jar')
    if (!cj.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(cj)).close()
    a.file = cj
    a.artifactHandler = aarHandler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        pkgs << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}
project.setResolvedArtifacts(resolved)   // kept for compile/surefire: Maven resolves once per build

// ---- 3. aapt
rDir.deleteDir()
rDir.mkdirs()
def cmd = [project.properties['aapt'], 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', project.properties['framework.res'],
           '-J', rDir.path, '-F', apk.path, '-S', appRes.path, '-A', new File(project.basedir, 'src/main/assets').path]
resDirs.each { cmd += ['-S', it.path] }
if (pkgs) cmd += ['--extra-packages', pkgs.join(':')]
log.info("android: " + resolved.findAll { it.type == 'aar' }.collect { "${it.artifactId}:${it.version}" }.join(' '))
log.info("android: ${resolved.count { it.type == 'aar' }} AARs, ${resDirs.size()} res dirs")
new File(build, 'aapt-cmd.txt').text = cmd.join(' ') + '\n'
def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = p.inputStream.text
if (p.waitFor() != 0) { log.error(out); throw new RuntimeException('aapt failed') }
if (out.trim()) log.info(out)
project.addCompileSourceRoot(rDir.path)
project.addTestCompileSourceRoot(new File(project.basedir, "stubs/device").path)   // stand-ins for host services

// ---- 4. Robolectric build-system config (binary resources)
def tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${new groovy.xml.XmlSlurper().parse(manifest).@package}
"""
