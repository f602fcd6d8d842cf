# SMTP stand-in for PlexCrypt's mail jobs (Report Bug, BulkMailer and
# SmtpClient): Debian's aiosmtpd with its Mailbox handler, which keeps every
# message it receives in a maildir folder, and which here also refuses (550)
# the recipients named after that folder, so that they come back as bounced.
# Run from the repository root (port 25 needs root):
#   PYTHONPATH=stubs /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:25 \
#       -c smtp.RefusingMailbox stubs/run/mail user1@mail.example user@mailer.example
# (the maildir is made at the first start; an empty folder there is not one)
from aiosmtpd.handlers import Mailbox


class RefusingMailbox(Mailbox):
    def __init__(self, mail_dir, refused):
        super().__init__(mail_dir)
        self.refused = [address.lower() for address in refused]

    async def handle_RCPT(self, server, session, envelope, address, rcpt_options):
        if address.lower() in self.refused:
            return "550 5.1.1 <%s>: Recipient address rejected" % address
        envelope.rcpt_tos.append(address)
        return "250 OK"

    @classmethod
    def from_cli(cls, parser, *args):
        if len(args) < 1:
            parser.error("The directory for the maildir is required")
        return cls(args[0], args[1:])
