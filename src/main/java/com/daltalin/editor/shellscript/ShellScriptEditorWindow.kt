/*
 * Shell script editor window with indentation preferences, block patterns for do/then/else,
 * done/fi/esac, ';;' and braces, and highlighting for commands, variables, line comments and
 * quotes. Its Run action first requires the Android shebang in the text. It then runs the script
 * at once if the buffer is unmodified, or only after a confirmation dialog otherwise.
 */
package com.daltalin.editor.shellscript

import android.net.Uri
import com.daltalin.app.ui.ConfirmationDialog
import com.daltalin.console.Console
import com.daltalin.editor.util.IndentingEditorWindow
import com.daltalin.ui.Action
import com.qamar.editor.cpp.R
import unnamed.ActionTarget
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.accessibleFile
import unnamed.widgetMessage

@ActionTarget(
    id = [
        "com.qamar.ide",
        "com.daltalin.ide",
        "com.qamar.editor.shellscript",
        "com.qamar.editor",
        "com.qamar.terminal"
    ]
)
class ShellScriptEditorWindow(uri: Uri) : IndentingEditorWindow(uri) {

    /**
     * In COMMANDS each lookbehind branch has a fixed length, as Java lookbehind needs. The
     * trailing (\b) rejects a bare prefix, so for "catv" the "cat" branch fails and "catv"
     * matches. The final lookahead excludes "date=1" and "date =1".
     */
    companion object {
        private const val serialVersionUID: Long = 0L

        // Commands at the start of a statement (line start, ';', '(', '|' or '&&'),
        // not followed by an assignment.
        private var COMMANDS: String =
                ("(?<=\\A|\n|;|\\(|\\||&&)(?: |\t)*(acpi|base64|basename|blkid|blockdev|bunzip2|bzcat|cal|cat|catv|chattr|chgrp|chmod|chown|chroot|chvt|"
                        + "cksum|clear|cmp|comm|count|cp|cpio|cut|date|df|dirname|dmesg|dos2unix|du|"
                        + "echo|egrep|eject|env|expand|factor|fallocate|false|fgrep|file|find|flock|free|freeramdisk|"
                        + "fsfreeze|fstype|fsync|grep|groups|halt|head|help|hexedit|hostid|hostname|hwclock|"
                        + "id|ifconfig|inotifyd|insmod|install|ionice|iorenice|iotop|kill|killall|killall5|link|ln|login|logname|"
                        + "losetup|ls|lsattr|lsmod|lspci|lsusb|makedevs|md5sum|mix|mkdir|"
                        + "mkfifo|mknod|mkpasswd|mkswap|mktemp|modinfo|mount|mountpoint|mv|nbd-client|"
                        + "nc|netcat|netstat|nice|nl|nohup|nproc|nsenter|od|oneit|partprobe|passwd|paste|patch|"
                        + "pgrep|pidof|pivot_root|pkill|pmap|poweroff|printenv|printf|ps|pwd|pwdx|readahead|readlink|realpath|reboot|"
                        + "renice|reset|rev|rfkill|rm|rmdir|rmmod|sed|seq|setsid|sha1sum|"
                        + "shred|sleep|sort|split|stat|strings|su|swapoff|swapon|switch_root|sync|sysctl|tac|tail|"
                        + "taskset|tee|time|timeout|top|touch|true|truncate|tty|tunctl|ulimit|"
                        + "umount|uname|uniq|unix2dos|unlink|unshare|uptime|usleep|uudecode|uuencode|vconfig|vmstat|w|wc|which|"
                        + "who|whoami|xargs|xxd|yes|cd|for|while|do|done|break|if|then|else|fi|case|in|esac|exit)(\\b)"
                        + "(?! *\\=)")
    }

    @PreferenceOption(path = "Editor.Shell script", defaultInteger = 4)
    fun Indentation(indentation: Int) {
        this.indentation = indentation
    }

    /**
     * Accepts "Tabs" or "Spaces" as listed by the annotation, defaulting to "Spaces".
     */
    @PreferenceOption(path = "Editor.Shell script", defaultString = "Spaces")
    @PossibleIntegers(possibleStrings = ["Tabs", "Spaces"])
    fun IndentationType(type: String) {
        indentationType = type
    }

    @ActionTarget(
        id = ["com.qamar.ide", "com.daltalin.ide", "com.qamar.editor.shellscript", "com.qamar.terminal"]
    )
    @Action(
        icon = R.drawable.ic_play,
        title = R.string.run,
        showAsAction = Action.ShowAsAction.ALWAYS,
        shortcut = 'r',
        order = 1
    )
    /**
     * The shebang test is a plain substring check anywhere in the text, not only on the first
     * line. If it fails, the user gets a message and nothing runs.
     */
    private fun Run() {
        when (text.contains("#!/system/bin/sh")) {
            false -> {
                widgetMessage(context, "In android use #!/system/bin/sh as the shebang")
            }
            else -> {
                when (isModified) {
                    false -> {
                        runScript()
                    }
                    else -> {
                        // With unsaved changes, runScript is called only from the dialog's confirm
                        // listener.
                        val dialog = ConfirmationDialog(context)
                        dialog.setMessage("File not saved!.\nAre you sure you want to continue.")
                        dialog.setOnConfirmedListener { runScript() }
                        dialog.open()
                    }
                }
            }
        }
    }

    override fun init() {
        super.init()

        // Whole-word match, so "done" or "elsewhere" is not taken for do or else.
        addOffsetter("\\b(?:do|then|else)\\b")
        // Besides done, fi and esac, the ';;' ending a case branch matches; trailing spaces are
        // part of the match.
        addDeoffsetter("(?:\\b(?:done|fi|esac)\\b|;;) *")
        addOffsetter("\\{")
        addDeoffsetter("\\}")
    }

    /**
     * The comment pattern uses (?m), so only a '#' with nothing but whitespace before it on its
     * line counts, leaving "echo hi # note" uncolored.
     */
    override fun initSyntaxHighlighting() {
        editorView.addHighlighting(
                COMMANDS,
                getColor(R.attr.keywordColor),
                true
        )

        // Matches ${...} up to the first '}', so in "${a}b}" only "${a}" is colored. A bare '$'
        // name extends to the word boundary despite the lazy +?, so "$HOME/x" gives "$HOME".
        editorView.addHighlighting(
                "\\\$\\{.*?\\}|\\\$(\\w|\\d|_)+?\\b",
                getColor(R.attr.keywordColor)
        )

        // Comments start a line, after optional whitespace.
        editorView.addHighlighting(
                "(?m)^\\s*#.*?(\n|\\z)",
                getColor(R.attr.commentColor)
        )

        // Quotes not preceded by a lone backslash; an unterminated quote runs to the end of the line.
        editorView.addHighlighting(
                "(?<![^\\\\]\\\\)'([^\n]*?(?<![^\\\\]\\\\)'|(.*?(\n|\\z)))",
                getColor(R.attr.quoteColor),
                true
        )

        // Same rule for double quotes: in "say \"hi\"" the inner \" are not closers because each
        // follows a lone backslash.
        editorView.addHighlighting(
                "(?<![^\\\\]\\\\)\"([^\n]*?(?<![^\\\\]\\\\)\"|(.*?(\n|\\z)))",
                getColor(R.attr.quoteColor),
                true
        )
    }

    /**
     * Marks the file executable, then passes its path with the "runscript" command to the Console
     * service. The path is sent, not the editor text.
     */
    fun runScript() {
        val file = uri.accessibleFile(context)
        file.setExecutable(true)
        context.getService(Console::class.java).execute("runscript", file.path)
    }
}
